/*
 * Fills the value of each configured FieldInfo from an XML string. The document is parsed once,
 * and its namespace context is attached to every XPath, so prefixed paths resolve against the
 * document's own declarations. Each path is evaluated as a string and stored back into the same
 * FieldInfo objects, so the list this class was given is changed in place and returned.
 */
package com.zalroren.datamapper.extractor.db.model;

import com.zalroren.common.xml.XMLUtils;

import java.io.IOException;
import java.util.List;

import javax.xml.namespace.NamespaceContext;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class InputDefinition {
    private List<FieldInfo> _inputParameters;

    public InputDefinition(List<FieldInfo> inputParameters) {
        _inputParameters = inputParameters;
    }

    /**
     * A path that matches no node evaluates to the empty string, so a missing element yields ""
     * rather than null. Repeated calls overwrite the values held from the previous call.
     */
    public List<FieldInfo> values(String xml) throws ParserConfigurationException, SAXException, IOException, XPathExpressionException {
        Document doc = XMLUtils.toXMLDocument(xml, true);
        NamespaceContext nsc = XMLUtils.getNameSpaceContext(doc);

        XPathFactory factory = XPathFactory.newInstance();

        for (FieldInfo fieldMapper : _inputParameters) {
            XPath xpath = factory.newXPath();
            xpath.setNamespaceContext(nsc);
            XPathExpression expr = xpath.compile(fieldMapper.getPath());
            String field = expr.evaluate(doc);

            fieldMapper.setValue(field);
        }

        return _inputParameters;
    }
}
