/*
 * Checks that a mapping read from a config file builds a stylesheet giving the same invoices that
 * XmlMapperTest builds through the API.
 */
package com.zalroren.datamapper;

import static org.junit.Assert.assertEquals;

import com.zalroren.datamapper.parser.MappingConfigParser;

import org.junit.Test;

public class MappingConfigParserTest {

    @Test
    public void mappingReadFromAConfigWithTwoSourceSchemasTransformsTheSource() throws Exception {
        String styleSheet = new MappingConfigParser().parse(XmlMapperTest.resource("invoices-mapping.xml")).buildStyleSheet();

        assertEquals(XmlMapperTest.INVOICES, XmlMapperTest.transform(styleSheet, "orders.xml"));
    }
}
