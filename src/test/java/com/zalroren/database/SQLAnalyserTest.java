/*
 * Checks which input and output columns SQLAnalyser finds for SELECT, INSERT, UPDATE and DELETE
 * statements. Only the column names gathered into the SQLColumnList are compared.
 */
package com.zalroren.database;

import static org.junit.Assert.assertEquals;

import com.foundationdb.sql.StandardException;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class SQLAnalyserTest {

    /**
     * Keeps only the names, in list order, so the assertions check order as well as content.
     */
    private static List<String> names(List<SQLColumn> columns) {
        List<String> names = new ArrayList<String>();
        for (SQLColumn column : columns) {
            names.add(column.getColumnName());
        }
        return names;
    }

    @Test
    public void selectGivesParameterColumnsAsInputAndSelectListAsOutput() throws StandardException {
        SQLColumnList columns = SQLAnalyser.analyseSELECT(
                "SELECT A.ID AS CC, NAME FROM A WHERE AGE = ? AND NAME = ?", new SQLColumnList("s"));
        // Names come back lower-cased. AGE and NAME in the WHERE clause become the inputs. A.ID AS
        // CC becomes a.cc, so the alias replaces the column name but the table qualifier stays.
        assertEquals(List.of("age", "name"), names(columns.getInputColumns()));
        assertEquals(List.of("a.cc", "name"), names(columns.getOutputColumns()));

        // A parameter in the select list counts twice: as input p and, through its alias, as
        // output p.
        columns = SQLAnalyser.analyseSELECT("SELECT ? AS P, NAME FROM A", new SQLColumnList("p"));
        assertEquals(List.of("p"), names(columns.getInputColumns()));
        assertEquals(List.of("p", "name"), names(columns.getOutputColumns()));
    }

    @Test
    public void insertNamesTheTargetColumnOfEachParameter() throws StandardException {
        SQLColumnList columns = new SQLColumnList("i");
        // Only the two ? values give inputs, and the literal 3 for age adds none. An INSERT yields
        // no output columns.
        SQLAnalyser.analyseINSERT("INSERT INTO person (Id, Name, age) VALUES (?, ?, 3)", columns);
        assertEquals(List.of("id", "name"), names(columns.getInputColumns()));
        assertEquals(List.of(), names(columns.getOutputColumns()));

        columns = new SQLColumnList("v");
        // Without a column list the parameter has no target column, so it gets a generated name
        // beginning with arg.
        SQLAnalyser.analyseINSERT("INSERT INTO person VALUES (?, 'x')", columns);
        assertEquals(true, names(columns.getInputColumns()).get(0).startsWith("arg"));
    }

    @Test
    public void updateReadsSetAndWhereParameters() throws StandardException {
        SQLColumnList columns = new SQLColumnList("u");
        SQLAnalyser.analyseUPDATE("UPDATE A SET ID = ?, NAME = ? WHERE AGE = ?", columns);
        // SET parameters come first, then the WHERE one, in statement order.
        assertEquals(List.of("id", "name", "age"), names(columns.getInputColumns()));
    }

    @Test
    public void deleteGivesGeneratedNamesToInListParameters() throws StandardException {
        SQLColumnList columns = new SQLColumnList("d");
        // ID = ? takes its column's name, while each member of the IN list gets a generated arg
        // name.
        SQLAnalyser.analyseDELETE("DELETE FROM A WHERE ID = ? AND NAME IN (?, ?)", columns);
        List<String> inputs = names(columns.getInputColumns());
        assertEquals(3, inputs.size());
        assertEquals("id", inputs.get(0));
        assertEquals(true, inputs.get(1).startsWith("arg") && inputs.get(2).startsWith("arg"));
    }

    @Test(expected = StandardException.class)
    public void unreadableSqlThrows() throws StandardException {
        // A statement the parser cannot read surfaces as the parser's StandardException.
        SQLAnalyser.analyseSELECT("SELECT FROM WHERE", new SQLColumnList("bad"));
    }
}
