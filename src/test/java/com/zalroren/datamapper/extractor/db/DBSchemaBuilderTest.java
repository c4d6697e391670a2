/*
 * Runs DBSchemaBuilder against the DBTest connector and the person table that PersonTable
 * recreates before the tests. It captures the schema printed on System.out and checks the SQL
 * error given for a missing table.
 */
package com.zalroren.datamapper.extractor.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.BeforeClass;
import org.junit.Test;

public class DBSchemaBuilderTest {

    @BeforeClass
    public static void table() throws Exception {
        PersonTable.create();
    }

    @Test
    public void printsTheTableSchemaOfTheNamedConnector() throws Exception {
        // Counts server sessions without waiting. After the call, the count must fall back to this
        // baseline within the wait, so the builder leaves no session open.
        int before = PersonTable.connections(Integer.MAX_VALUE);
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Redirected because buildSchema prints the schema instead of returning it. The finally
        // block restores System.out even when the call throws.
        System.setOut(new PrintStream(printed, true));
        try {
            new DBSchemaBuilder().buildSchema("DBTest", "person");
        } finally {
            System.setOut(out);
        }
        String schema = printed.toString();
        // Columns appear in table order, each with minOccurs and maxOccurs of 1. INT maps to
        // xs:integer, while VARCHAR and DATE both map to xs:string.
        assertTrue(schema, schema.contains("<xs:element name=\"DBTest\"><xs:complexType><xs:sequence>"
                + "<xs:element name=\"person\" minOccurs=\"1\" maxOccurs=\"unbounded\"><xs:complexType><xs:sequence>"
                + "<xs:element name=\"Id\" minOccurs=\"1\" maxOccurs=\"1\" type=\"xs:integer\"/>"
                + "<xs:element name=\"Name\" minOccurs=\"1\" maxOccurs=\"1\" type=\"xs:string\"/>"
                + "<xs:element name=\"age\" minOccurs=\"1\" maxOccurs=\"1\" type=\"xs:integer\"/>"
                + "<xs:element name=\"joined\" minOccurs=\"1\" maxOccurs=\"1\" type=\"xs:string\"/>"));
        assertTrue(PersonTable.connections(before) <= before);
    }

    @Test
    public void unknownTableThrowsItsSqlError() {
        try {
            new DBSchemaBuilder().buildSchema("DBTest", "no_such_table");
            fail();
        } catch (RuntimeException e) {
            // The SQL failure arrives wrapped in a RuntimeException whose cause carries the
            // server's message.
            assertEquals("Unknown table: no_such_table", e.getCause().getMessage());
        }
    }
}
