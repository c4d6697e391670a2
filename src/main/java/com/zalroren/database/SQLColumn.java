package com.zalroren.database;

/**
 * One input or output column of an analysed statement, with its 1-based index and its xpath.
 */
public class SQLColumn {

    /**
     * Analysed names are lower case, with the table qualifier joined to the alias; the tests show
     * "a.cc" for A.ID AS CC.
     */
    private String columnName;

    private int index;

    private String xpath;

    public String getColumnName() {
        return columnName;
    }

    public void setColumnName(String columnName) {
        this.columnName = columnName;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setXpath(String xpath) {
        this.xpath = xpath;
    }
}
