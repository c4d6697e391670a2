/*
 * Checks the XSD text that generateSchema makes from a template name, a list of xpaths and a
 * parallel list of values. The result is read back with XPath over local names and name
 * attributes.
 */
package com.zalroren.database;

import static org.junit.Assert.assertEquals;

import java.io.StringReader;
import java.util.List;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathFactory;

import org.junit.Test;
import org.xml.sax.InputSource;

public class DBTemplateBuilderTest {

    @Test
    public void xpathsSharingStepsMergeIntoOneElementTree() throws Exception {
        String schema = new DBTemplateBuilder().generateSchema("DB_CFG_TEMPLATE",
                List.of("/DB_CFG_TEMPLATE/UpdateQuery/id", "/DB_CFG_TEMPLATE/UpdateQuery/name"), List.of("1", "1"));

        XPath xpath = XPathFactory.newInstance().newXPath();
        // Steps through schema, the template element, two wrapper levels, the UpdateQuery element,
        // a wrapper and then the sequence holding UpdateQuery's children.
        String seq = "/*[local-name()='schema']/*[@name='DB_CFG_TEMPLATE']/*/*/*[@name='UpdateQuery']/*/*[local-name()='sequence']";
        // Both xpaths share /DB_CFG_TEMPLATE/UpdateQuery, so they must merge into exactly one
        // UpdateQuery element. It holds id then name, in xpath order, each typed xs:string.
        assertEquals("1", xpath.evaluate("count(//*[@name='UpdateQuery'])", new InputSource(new StringReader(schema))));
        assertEquals("2", xpath.evaluate("count(" + seq + "/*)", new InputSource(new StringReader(schema))));
        assertEquals("xs:string", xpath.evaluate(seq + "/*[1][@name='id']/@type", new InputSource(new StringReader(schema))));
        assertEquals("xs:string", xpath.evaluate(seq + "/*[2][@name='name']/@type", new InputSource(new StringReader(schema))));
    }

    @Test
    public void pathOfTheTemplateNodeAloneAddsNoType() throws Exception {
        String schema = new DBTemplateBuilder().generateSchema("DB_CFG_TEMPLATE",
                List.of("/DB_CFG_TEMPLATE", "/DB_CFG_TEMPLATE/UpdateQuery/id"), List.of("1", "1"));

        // evaluate gives an empty string for a missing attribute. So this asserts the template
        // element gets no type, even though its own path is in the list.
        assertEquals("", XPathFactory.newInstance().newXPath().evaluate("/*/*[@name='DB_CFG_TEMPLATE']/@type",
                new InputSource(new StringReader(schema))));
    }
}
