/*
 * Runs a single-table select whose where-clause values are read from an XML document, and returns
 * the matching rows as XML. setQueryCondition turns each condition field into a FieldInfo with an
 * XPath of the form database/table/field, and setQueryResultField fixes the selected columns. Both
 * must be called before process, which dereferences both definitions. process opens a connection,
 * lets InputDefinition pull the condition values out of the input XML, and builds SQL with one
 * placeholder per condition. It binds the values in that order, then hands the result set to
 * OutputDefinition for rendering.
 */
package com.zalroren.datamapper.extractor.db.model;

import com.zalroren.datamapper.extractor.db.DBUtils;
import com.zalroren.esb.engine.globalconfiguration.configurations.DBConnector;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedList;
import java.util.List;

public class DatabaseQuery {
    private InputDefinition _inputDefinition;
    private OutputDefinition _outputDefinition;

    private DBConnector _dbConnector = new DBConnector();
    private String _tableName;

    /**
     * Only tableName is kept from the arguments; the connector settings are fixed literals.
     */
    public DatabaseQuery(String dbConnector, String tableName) {
        _dbConnector._jdbcDriver = "com.mysql.jdbc.Driver";
        _dbConnector._url = "jdbc:mysql://localhost:3306/test";
        _dbConnector._userName = "root";
        _dbConnector._password = "PASSWORD_PLACEHOLDER";

        _tableName = tableName;
    }

    /**
     * Example: fields [age] with table person give one FieldInfo with field "age" and path
     * "test/person/age".
     */
    public void setQueryCondition(List<String> fields) {
        List<FieldInfo> inputList = new LinkedList<FieldInfo>();
        for (String str : fields) {
            FieldInfo info = new FieldInfo();
            info.setField(str);
            info.setPath(findXpathFromField(str));

            inputList.add(info);
        }
        _inputDefinition = new InputDefinition(inputList);
    }

    public void setQueryResultField(List<String> outputFields) {
        _outputDefinition = new OutputDefinition(outputFields);
    }

    /**
     * Returns null on any failure. If connecting fails, only the stack trace is printed and conn
     * stays null, so the later prepareStatement throws and the catch below also ends in a null
     * return.
     */
    public String process(String input) {
        DBConnector dbConnector = new DBConnector();
        dbConnector._jdbcDriver = "com.mysql.jdbc.Driver";
        dbConnector._url = "jdbc:mysql://localhost:3306/test";
        dbConnector._userName = "root";
        dbConnector._password = "PASSWORD_PLACEHOLDER";

        Connection conn = null;
        try {
            conn = DBUtils.getConnection(dbConnector);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        try {

            // The values come back in the same order as the list used to build the where clause,
            // which keeps the placeholder indexes below lined up with their fields.
            List<FieldInfo> inputList = _inputDefinition.values(input);
            String querySQL = buildQuerySQL(inputList);

            PreparedStatement pst = conn.prepareStatement(querySQL);
            // Bind the condition values to the placeholders of the where clause
            for (int i = 0; i < inputList.size(); i++) {
                pst.setObject(i + 1, inputList.get(i).getValue());
            }
            ResultSet resultSet = pst.executeQuery();

            // The output root element is the same database name that prefixes the input XPaths,
            // and each row element is named after the table.
            return _outputDefinition.xml(getDBNameFromURL(dbConnector.getUrl()), _tableName, resultSet);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // closing the connection closes its statement and result set too
            if (conn != null) {
                try {
                    conn.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }

        return null;
    }

    /**
     * This one name serves both as the first step of every input XPath and as the root element of
     * the output, so the input document's root must carry it.
     */
    private String getDBNameFromURL(String url) {
        // The database name is not parsed from the URL
        return "test";
    }

    /**
     * Example: condition [age], outputs [Id, Name, age], table person give "select Id, Name, age
     * from person where age=? ". An empty condition list adds no where clause, so every row is
     * selected. Only condition values go through placeholders; field and table names are placed
     * into the SQL text as given.
     */
    private String buildQuerySQL(List<FieldInfo> inputList) {
        StringBuffer where = new StringBuffer();
        if (inputList.size() > 0) {
            where.append(" where ");

            for (int i = 0; i < inputList.size(); i++) {
                where.append(inputList.get(i).getField()).append("=").append("?").append(" ");
                if (i != inputList.size() - 1)
                    where.append(" and ");
            }
        }

        StringBuffer querySQL = new StringBuffer();
        querySQL.append("select ");

        List<String> outputFields = _outputDefinition.getFields();
        for (int i = 0; i < outputFields.size(); i++) {
            querySQL.append(outputFields.get(i));
            if (i != outputFields.size() - 1)
                querySQL.append(", ");
        }

        querySQL.append(" from ").append(_tableName).append(where);
        return querySQL.toString();
    }

    /**
     * With the database name "test" and table "person", field "age" gives "test/person/age". This
     * relative path is evaluated against the document node, so it selects /test/person/age.
     */
    private String findXpathFromField(String field) {
        StringBuffer path = new StringBuffer();
        path.append(getDBNameFromURL(_dbConnector.getUrl())).append("/");
        path.append(_tableName).append("/");
        path.append(field);

        return path.toString();
    }

    /**
     * Demo: selects Id, Name and age from person where age equals the 18 read from the XML, then
     * prints the resulting XML or null.
     */
    public static void main(String[] args) {
        DatabaseQuery databaseQuery = new DatabaseQuery("DBTest", "person");
        List<String> inputFields = new LinkedList<String>();
        inputFields.add("age");

        List<String> outputFields = new LinkedList<String>();
        outputFields.add("Id");
        outputFields.add("Name");
        outputFields.add("age");

        databaseQuery.setQueryCondition(inputFields);
        databaseQuery.setQueryResultField(outputFields);

        String input = "<test>\n" +
                "\t<person>\n" +
                "\t\t<age>18</age>\n" +
                "\t</person>\n" +
                "</test>";
        String result = databaseQuery.process(input);
        System.out.println(result);
    }
}
