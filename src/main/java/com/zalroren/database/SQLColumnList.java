/*
 * Collects the input and output columns found for one named SQL statement, each stored with a
 * 1-based position in its own list and an XPath under the statement name.
 */
package com.zalroren.database;

import com.google.common.collect.Lists;

import java.util.List;

public class SQLColumnList {

    private String statementName;

    private List<SQLColumn> inputColumns;

    private List<SQLColumn> outputColumns;

    public SQLColumnList(String statementName) {
        this.statementName = statementName;
        inputColumns = Lists.newArrayList();
        outputColumns = Lists.newArrayList();
    }

    public String getName() {
        return statementName;
    }

    /**
     * Indexes follow insertion order from 1 and duplicates are kept: a second call with the same
     * name adds another entry with the next index.
     */
    public void addSQLColumn(String name) {
        SQLColumn sqlColumn = new SQLColumn();
        sqlColumn.setColumnName(name);
        sqlColumn.setIndex(inputColumns.size() + 1);
        sqlColumn.setXpath(buildXPath(name));
        inputColumns.add(sqlColumn);
    }

    public void addOutputColumn(String name) {
        SQLColumn sqlColumn = new SQLColumn();
        sqlColumn.setColumnName(name);
        sqlColumn.setIndex(outputColumns.size() + 1);
        sqlColumn.setXpath(buildXPath(name));
        outputColumns.add(sqlColumn);
    }

    /**
     * Returns the list itself, so the caller's changes show up here.
     */
    public List<SQLColumn> getInputColumns() {
        return inputColumns;
    }

    public List<SQLColumn> getOutputColumns() {
        return outputColumns;
    }

    /**
     * For statement selectME and column ID this gives /selectME/ID; names are inserted as given,
     * dots included.
     */
    private String buildXPath(String name) {
        return "/" + statementName + "/" + name;
    }

    @Override
    public String toString() {
        StringBuffer result = new StringBuffer();
        if (inputColumns.size() != 0) {
            result.append("InputColumns:");
            for (SQLColumn column : inputColumns) {
                result.append(column.getColumnName());
                result.append(" ");
            }
        }
        if (outputColumns.size() != 0) {
            result.append("\nOutputColumns:");
            for (SQLColumn column : outputColumns) {
                result.append(column.getColumnName());
                result.append(" ");
            }
        }
        return result.toString();
    }
}
