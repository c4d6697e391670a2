/*
 * Builds an XML Schema document from slash-separated paths, nesting one xs:element per path
 * segment and returning the schema as indented UTF-8 text. generateSchema creates an xs:schema
 * root and passes each path to createXPathElement. That method finds or appends the top-level
 * element through fetchElement and each deeper segment through fetchSchemaChild, so paths sharing
 * a prefix share the same nested elements. fetchSchemaChild wraps children in a complexType and a
 * sequence, creating either one only when it is absent. All nodes come from the one static factory
 * and XS namespace, and displayDocument serializes the finished tree last.
 */
package com.zalroren.database;

import com.google.common.base.Splitter;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.zalroren.datamapper.utils.MapperUtils;
import com.sun.xml.txw2.output.IndentingXMLStreamWriter;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.List;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.apache.axiom.om.OMAbstractFactory;
import org.apache.axiom.om.OMAttribute;
import org.apache.axiom.om.OMDocument;
import org.apache.axiom.om.OMElement;
import org.apache.axiom.om.OMFactory;
import org.apache.axiom.om.OMNamespace;

/**
 * a builder building schema according to the xPath
 */
public class DBTemplateBuilder {

    private static final String LABEL_ELEMENT = "element";

    private static final String LABEL_COMPLEX_TYPE = "complexType";

    private static final String LABEL_SEQUENCE = "sequence";

    private static final String ATTRIBUTE_NAME = "name";

    private static final String ATTRIBUTE_TYPE = "type";

    private static final String ATTRIBUTE_MINOCCURS = "minOccurs";

    private static final String ATTRIBUTE_MAXOCCURS = "maxOccurs";

    /**
     * One Axiom factory shared by every instance; all schema elements and attributes are created
     * through it.
     */
    private static final OMFactory _factory = OMAbstractFactory
            .getOMFactory();

    /**
     * Namespace bound to the xs prefix; every element built here carries it, so tags serialize as
     * xs:schema, xs:element and so on.
     */
    private static final OMNamespace XS_NAMESPACE = _factory
            .createOMNamespace(
                    "http://www.w3.org/2001/XMLSchema", "xs");
    
    /**
     * Prints the schema for two paths under one template and query; both end up as sibling leaf
     * elements, id and name, inside a single UpdateQuery element.
     */
    public static void main(String[] args) throws XMLStreamException{
        List<String> xpaths = Lists.newArrayList("/DB_CFG_TEMPLATE/UpdateQuery/id", "/DB_CFG_TEMPLATE/UpdateQuery/name");
        List<String> types = Lists.newArrayList("1", "1");
        System.out.println(new DBTemplateBuilder().generateSchema("DB_CFG_TEMPLATE", xpaths, types));
    }
    
    /**
     * generate schema according to the xPathInfos
     * 
     * @param nodeName
     * @param xpaths
     * @param types
     * @return schema XML
     * @throws XMLStreamException
     */
    public String generateSchema(String nodeName, List<String> xpaths, List<String> types) throws XMLStreamException {
        OMDocument document = _factory.createOMDocument();
        OMElement root = _factory.createOMElement("schema", XS_NAMESPACE);
        document.addChild(root);
        // Paths and types are paired by index, so types needs at least as many entries as xpaths
        // or types.get throws IndexOutOfBoundsException; an empty xpaths list gives a schema
        // element with no children.
        for(int index= 0; index < xpaths.size(); index++){
            createXPathElement(root, nodeName, xpaths.get(index), types.get(index));
        }
        return displayDocument(document);
    }
    
    /**
     * The StAX writer is wrapped in an indenting writer, so the text comes out with line breaks
     * and indentation rather than on one line.
     */
    private String displayDocument(OMDocument root) throws XMLStreamException {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        XMLStreamWriter writer = new IndentingXMLStreamWriter(
                XMLOutputFactory.newInstance().createXMLStreamWriter(stream, "UTF-8"));
        root.serialize(writer);
        // Flushing pushes anything still buffered in the writer into the byte stream; without it
        // the returned text could be cut short.
        writer.flush();
        // decoded with the charset the writer encoded
        return stream.toString(StandardCharsets.UTF_8);
    }

    private void createXPathElement(OMElement root, String nodeName, String xpath, String type) {
        // Guava trims each segment and drops empty ones, so leading, trailing or doubled slashes
        // add no segments: /DB_CFG_TEMPLATE/UpdateQuery/id gives three segments, and an empty or
        // all-slash path gives none.
        List<String> paths = Splitter.on('/').omitEmptyStrings().trimResults()
                .splitToList(xpath);
        // A path naming only the template node itself adds nothing, so it is skipped before any
        // element is built.
        if (paths.size() == 1 && nodeName.equals(paths.get(0))) {
            return;
        }
        // With no segments there is nothing to build, so the schema is left as it is.
        if (paths.size() == 0)
            return;
        else{
            // The first segment is looked up among the root's direct element children, not under a
            // complexType, so it becomes a top-level element; a later path with the same first
            // segment reuses it.
            OMElement currentElement = fetchElement(root, paths.get(0));//create root
            createAttribute(currentElement, ATTRIBUTE_NAME, paths.get(0));
            // Each further segment descends one level through fetchSchemaChild: for /A/B/c this
            // yields A, then B nested under A, then c nested under B, and currentElement ends on
            // the leaf.
            for(int index = 1 ; index < paths.size(); index++){//create internal path
                OMElement childElement = fetchSchemaChild(currentElement, paths.get(index));
                createAttribute(childElement, ATTRIBUTE_NAME, paths.get(index));//add name
                currentElement = childElement;
            }
            createAttribute(currentElement, ATTRIBUTE_NAME, paths.get(paths.size()-1));
            // Only the leaf gets a type attribute; inner elements get just a name, plus the
            // complexType and sequence that hold their children.
            createAttribute(currentElement, ATTRIBUTE_TYPE, getXSDType(type));//add name and type
        }
    }
    
    private void createOutputXPathElement(OMElement root, String xpath, String type) {
        List<String> paths = Splitter.on('/').omitEmptyStrings().trimResults()
                .splitToList(xpath);
        if (paths.size() == 1 && root.getLocalName().equals(paths.get(0))) {
            return;
        }
        if (paths.size() == 0)
            return;
        else{
            OMElement currentElement = fetchSchemaChild(root, paths.get(0));//create root
            createAttribute(currentElement, ATTRIBUTE_NAME, paths.get(0));
            createAttribute(currentElement, ATTRIBUTE_MINOCCURS, "0");
            createAttribute(currentElement, ATTRIBUTE_MAXOCCURS, "unbounded");
            for(int index = 1 ; index < paths.size(); index++){//create internal path
                OMElement childElement = fetchSchemaChild(currentElement, paths.get(index));
                createAttribute(childElement, ATTRIBUTE_NAME, paths.get(index));//add name
                currentElement = childElement;
            }
            createAttribute(currentElement, ATTRIBUTE_NAME, paths.get(paths.size()-1));
            createAttribute(currentElement, ATTRIBUTE_TYPE, getXSDType(type));//add name and type
        }
    }

    /**
     * Returns the child with the given name attribute inside element/complexType/sequence,
     * appending each of those layers only where missing; a null from the lookups is taken as
     * absent. If several children carry the name, the last one wins, because the loop does not
     * stop at the first match.
     */
    private OMElement fetchSchemaChild(OMElement element, String localName){
        OMElement complex = MapperUtils.getChild(element, LABEL_COMPLEX_TYPE);
        if(complex == null){
            complex = createComplexType(element);
        }
        OMElement sequence = MapperUtils.getChild(complex, LABEL_SEQUENCE);
        if(sequence == null){
            sequence = createSequence(complex);
        }
        OMElement[] childElements = MapperUtils.getChildren(sequence, LABEL_ELEMENT);
        OMElement childElement = null;
        if(childElements == null){
            childElement = createElement(sequence);
        }else{
            for(OMElement child : childElements){
                if(localName.equals(MapperUtils.getAttributeValue(child, ATTRIBUTE_NAME))){
                    childElement = child;
                }
            }
            // No existing child has this name, so a new unnamed element is appended after its
            // siblings; the caller sets its name.
            if(childElement == null)
                childElement = createElement(sequence);
        }
        return childElement;
    }

    private String getXSDType(String javaType) {
        return "xs:string";
    }

    /**
     * The attribute has no namespace, so it serializes as a plain name such as name="id".
     */
    private OMAttribute createAttribute(OMElement element, String attributeName, String value) {
        OMAttribute attribute = _factory.createOMAttribute(attributeName, null, value);
        element.addAttribute(attribute);
        return attribute;
    }

    /**
     * Scans direct children named element and returns the first whose name attribute equals name,
     * skipping those with no or an empty name; otherwise it appends a new element to parent and
     * leaves naming to the caller.
     */
    private OMElement fetchElement(OMElement parent, String name) {
        OMElement resultElement = null;
        for (Iterator<OMElement> iterator = parent.getChildrenWithLocalName(LABEL_ELEMENT); iterator.hasNext();) {
            OMElement singleElement = iterator.next();
            String myName = MapperUtils.getAttributeValue(singleElement, ATTRIBUTE_NAME);
            if(Strings.isNullOrEmpty(myName)) continue;
            if (name.equals(myName)) {
                return singleElement;
            }
        }
        if (resultElement == null) {
            resultElement = createElement(parent);
        }
        return resultElement;
    }

    private OMElement createElement(OMElement parent) {
        return createOMElement(parent, LABEL_ELEMENT);
    }

    private OMElement createComplexType(OMElement parent) {
        return createOMElement(parent, LABEL_COMPLEX_TYPE);
    }

    private OMElement createSequence(OMElement parent) {
        return createOMElement(parent, LABEL_SEQUENCE);
    }
    
    /**
     * Every schema node, whatever its label, is created in the XS namespace and appended as the
     * last child of parent.
     */
    private OMElement createOMElement(OMElement parent, String label){
        OMElement element = _factory.createOMElement(label, XS_NAMESPACE);
        parent.addChild(element);
        return element;
    }

}
