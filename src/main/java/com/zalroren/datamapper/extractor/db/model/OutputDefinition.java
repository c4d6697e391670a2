/*
 * Renders a JDBC result set as UTF-8 XML with a root named after the database, one element per row
 * named after the table, and one child per output field holding that column's text. Example:
 * database test, table person, fields [Id, age] and one row (1, 18) give
 * <test><person><Id>1</Id><age>18</age></person></test> after the XML declaration. The field list
 * is shared with DatabaseQuery, which uses it to build the select clause.
 */
package com.zalroren.datamapper.extractor.db.model;

import java.io.ByteArrayOutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

public class OutputDefinition {
    private List<String> _outputFields;

    public OutputDefinition(List<String> outputFields) {
        _outputFields = outputFields;
    }

    public List<String> getFields() {
        return _outputFields;
    }

    /**
     * Database, table and field names are written directly as element names, so each must be a
     * valid XML name. Column text is escaped by writeCharacters. An empty result set yields only
     * the empty root element.
     */
    public String xml(String db, String tableName, ResultSet resultSet) throws UnsupportedEncodingException, XMLStreamException, SQLException {
        XMLOutputFactory xmlof = XMLOutputFactory.newInstance();
        ByteArrayOutputStream bao = new ByteArrayOutputStream();
        // The same charset is used to encode here and to decode the bytes at the end, so the
        // returned string round-trips.
        OutputStreamWriter osw = new OutputStreamWriter(bao, "UTF-8");
        XMLStreamWriter xtw = xmlof.createXMLStreamWriter(osw);

        xtw.writeStartDocument("UTF-8", "1.0");
        xtw.writeStartElement(db);
        try {
            while (resultSet.next()) {
                xtw.writeStartElement(tableName);

                for (String output : _outputFields) {
                    xtw.writeStartElement(output);

                    // The column is read by name, so each output name must match a result column.
                    // SQL NULL gives an empty element.
                    String value = resultSet.getString(output);
                    if (value != null) {
                        xtw.writeCharacters(value);
                    }
                    xtw.writeEndElement();
                }

                xtw.writeEndElement();
            }
            // The result set is closed only after every row has been read.
            resultSet.close();
        } catch (SQLException e) {
            e.printStackTrace();
            // rows left unread give no document
            throw e;
        }

        // Closes the root element opened before the row loop.
        xtw.writeEndElement();
        xtw.writeEndDocument();
        xtw.close();

        return bao.toString("UTF-8");
    }
}
