/*
 * Runs DatabaseQuery on the person table of the DBTest connector. Condition fields are read from
 * the input XML, and matching rows come back as XML under the input's root element. The last test
 * also checks that repeated calls leave no connections open.
 */
package com.zalroren.datamapper.extractor.db.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zalroren.datamapper.extractor.db.PersonTable;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

public class DatabaseQueryTest {
    /**
     * The XML declaration each result begins with, in single quotes.
     */
    private static final String HEAD = "<?xml version='1.0' encoding='UTF-8'?>";

    @BeforeClass
    public static void table() throws Exception {
        PersonTable.create();
    }

    private static String query(List<String> conditions, String input) {
        return query(conditions, List.of("Id", "Name", "age"), input);
    }

    private static String query(List<String> conditions, List<String> fields, String input) {
        // A new query for every call, so no settings carry over between tests.
        DatabaseQuery query = new DatabaseQuery("DBTest", "person");
        query.setQueryCondition(conditions);
        query.setQueryResultField(fields);
        return query.process(input);
    }

    @Test
    public void selectsTheRowsMatchingTheConditionValuesReadFromXml() {
        // age 18 in the input matches Tom and Bob. Each row becomes a person element holding the
        // result fields in the order listed.
        assertEquals(HEAD + "<test><person><Id>1</Id><Name>Tom</Name><age>18</age></person>"
                + "<person><Id>3</Id><Name>Bob</Name><age>18</age></person></test>",
                query(List.of("age"), "<test>\n\t<person>\n\t\t<age>18</age>\n\t</person>\n</test>"));
    }

    @Test
    public void withoutConditionsEveryRowAndWithoutMatchNone() {
        // No condition selects all three rows. split yields one more piece than there are person
        // elements, hence the minus 1.
        assertEquals(3, query(List.of(), "<test/>").split("<person>").length - 1);
        // Both conditions must hold: age 18 with Name Ann matches no row, leaving the root empty.
        assertEquals(HEAD + "<test/>",
                query(List.of("age", "Name"), "<test><person><age>18</age><Name>Ann</Name></person></test>"));
    }

    @Test
    public void nullColumnGivesAnEmptyElementAndAnUnreadableColumnNoDocument() {
        // joined is NULL in every row and comes out as an empty element.
        assertEquals(HEAD + "<test><person><Name>Ann</Name><joined/></person></test>",
                query(List.of("Name"), List.of("Name", "joined"), "<test><person><Name>Ann</Name></person></test>"));
        // the alias is selected but the column is then read by the whole text
        assertNull(query(List.of(), List.of("Name AS label"), "<test/>"));
    }

    @Test
    public void everyCallClosesItsConnection() throws Exception {
        // Baseline taken without waiting. After ten queries the count must drop back to it within
        // the wait.
        int before = PersonTable.connections(Integer.MAX_VALUE);
        for (int i = 0; i < 10; i++) {
            assertNotNull(query(List.of("Name"), "<test><person><Name>Ann</Name></person></test>"));
        }
        assertTrue(PersonTable.connections(before) <= before);
    }
}
