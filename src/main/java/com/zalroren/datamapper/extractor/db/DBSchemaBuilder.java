/*
 * Derives an XML Schema for one database table from the column metadata of a query against it, and
 * prints the schema to standard output. buildSchema first calls analyseDBTable, which looks up the
 * named DB connector in the engine's global configuration and opens a JDBC connection. It then
 * resolves the table name against the database catalog and reads the name and Java class of each
 * column. The results are laid out as nested xs:element, xs:complexType and xs:sequence nodes: an
 * outer element named after the connector, one repeatable element for the table and one required
 * element per column.
 */
package com.zalroren.datamapper.extractor.db;

import com.zalroren.esb.engine.EsbEngine;
import com.zalroren.esb.engine.globalconfiguration.configurations.ConfigurationType;
import com.zalroren.esb.engine.globalconfiguration.configurations.DBConnector;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.xml.stream.FactoryConfigurationError;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.apache.axiom.om.OMAbstractFactory;
import org.apache.axiom.om.OMAttribute;
import org.apache.axiom.om.OMDocument;
import org.apache.axiom.om.OMElement;
import org.apache.axiom.om.OMFactory;
import org.apache.axiom.om.OMNamespace;

public class DBSchemaBuilder {
    
    private final static String LABEL_ELEMENT = "element";
    
    private static final String LABEL_COMPLEX_TYPE = "complexType";
    
    private static final String LABEL_SEQUENCE = "sequence";
    
    private static final String ATTRIBUTE_NAME = "name";
    
    private static final String ATTRIBUTE_TYPE = "type";
    
    private static final String ATTRIBUTE_MINOCCURS = "minOccurs";
    
    private static final String ATTRIBUTE_MAXOCCURS = "maxOccurs";
    
    /**
     * Only Integer and String column classes are mapped. Columns of any other class get
     * xs:string, as their values are read as text.
     */
    private static Map<String, String> _dataTypeMap;
    
    static {
        Map<String, String> mapper = new HashMap<String, String>();
        mapper.put("java.lang.Integer", "xs:integer");
        mapper.put("java.lang.String", "xs:string");
        
        _dataTypeMap = Collections.unmodifiableMap(mapper);
    }
    
    private static final OMFactory _factory = OMAbstractFactory.getOMFactory();
    
    private static final OMNamespace XS_NAMESPACE = _factory.createOMNamespace("http://www.w3.org/2001/XMLSchema", "xs");

    public void buildSchema(String dbConnector, String table) {
        List<DBTableColumnStyle> columnStyles = analyseDBTable(dbConnector, table);
        
        OMDocument document = _factory.createOMDocument();
        
        OMElement root = _factory.createOMElement("schema", XS_NAMESPACE);
        document.addChild(root);
        
        // The outer element carries the connector name and has no minOccurs or maxOccurs
        // attributes.
        OMElement dbElement = createElement(root);
        createAttribute(dbElement, ATTRIBUTE_NAME, dbConnector);
        
        OMElement sequenceElement = createSequence(createComplexType(dbElement));
        
        // The sequence, not the outer element, is passed in, so the table element becomes its
        // child.
        buildTableSchema(sequenceElement, table, columnStyles);

        displayDocument(root);
    }

    private void buildTableSchema(OMElement dbElement, String table, List<DBTableColumnStyle> columnStyles) {
        OMElement tableElement = createElement(dbElement);
        
        createAttribute(tableElement, ATTRIBUTE_NAME, table);
        // minOccurs 1 with maxOccurs unbounded allows one or more table entries, while each column
        // element below must appear exactly once per entry.
        createAttribute(tableElement, ATTRIBUTE_MINOCCURS, "1");
        createAttribute(tableElement, ATTRIBUTE_MAXOCCURS, "unbounded");
        
        OMElement tableDetailsElement = createSequence(createComplexType(tableElement));
        
        for (DBTableColumnStyle style : columnStyles) {
            OMElement element = createElement(tableDetailsElement);
            
            createAttribute(element, ATTRIBUTE_NAME, style.columnName);
            createAttribute(element, ATTRIBUTE_MINOCCURS, "1");
            createAttribute(element, ATTRIBUTE_MAXOCCURS, "1");
            // The type is the XML Schema name chosen by mapSchemaType during analysis.
            createAttribute(element, ATTRIBUTE_TYPE, style.columnType);
        }
        
    }

    private void displayDocument(OMElement root) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        try {
            XMLStreamWriter writer = XMLOutputFactory.newInstance().createXMLStreamWriter(stream);

            root.serialize(writer);
            writer.flush();
            
            // Output goes only to standard output, since buildSchema returns nothing. A writer
            // failure just prints the stack trace.
            System.out.println(stream.toString(StandardCharsets.UTF_8));
        } catch (XMLStreamException e) {
            e.printStackTrace();
        } catch (FactoryConfigurationError e) {
            e.printStackTrace();
        }
    }

    /**
     * For example, java.lang.Integer gives xs:integer and java.math.BigDecimal gives the default
     * xs:string. A null class name also yields xs:string.
     */
    private String mapSchemaType(String javaType) {
        String schemaType = _dataTypeMap.get(javaType);
        return schemaType == null ? "xs:string" : schemaType;
    }
    
    private OMAttribute createAttribute(OMElement element, String attributeName, String value) {
        OMAttribute attribute = _factory.createOMAttribute(attributeName, null, value);
        element.addAttribute(attribute);
        return attribute;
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
    
    private OMElement createOMElement(OMElement parent, String label) {
        OMElement element = _factory.createOMElement(label, XS_NAMESPACE);
        parent.addChild(element);
        return element;
    }


    private List<DBTableColumnStyle> analyseDBTable(String dbConnector, String table) {
        // The cast requires the configuration entry found under this name to be a DBConnector.
        DBConnector connector = (DBConnector) EsbEngine.engineInstance().getGlobalConfigurations().refConnector(dbConnector, ConfigurationType.DBConnector);
        
        Connection conn = null;
        try {
            // Driver and connection failures are rethrown unchecked, so buildSchema declares no
            // checked exceptions.
            conn = DBUtils.getConnection(connector);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }

        PreparedStatement pst = null;

        List<DBTableColumnStyle> list = new LinkedList<DBTableColumnStyle>();
        
        try {
            // Only the result set's metadata is read. The table name is concatenated into the SQL,
            // so it is first matched against the catalog and quoted by resolveTableName.
            pst = conn.prepareStatement("select * from " + resolveTableName(conn, table));

            ResultSet rs = pst.executeQuery();
            ResultSetMetaData rsd = rs.getMetaData();
            // JDBC column indexes start at 1, hence i + 1 for the zero-based loop counter.
            for (int i = 0; i < rsd.getColumnCount(); i++) {
                DBTableColumnStyle style = new DBTableColumnStyle();
                style.columnName = rsd.getColumnName(i + 1);
                style.columnType = mapSchemaType(rsd.getColumnClassName(i + 1));
                style.columnSize = rsd.getColumnDisplaySize(i + 1);
                
                list.add(style);
            }
        } catch (SQLException e) {
            throw new RuntimeException(e);
        } finally {
            // The statement is closed before the connection, also after a failed query.
            try {
                if (pst != null) {
                    pst.close();
                }
                conn.close();
            } catch (SQLException e) {
                throw new RuntimeException(e);
            }
        }

        return list;
    }

    /**
     * Finds the stored spelling of the table name and returns it ready for SQL. The pattern is
     * case-folded the way the database stores unquoted identifiers. The getTables rows are then
     * compared ignoring case, which also drops rows matched only through the pattern wildcards _
     * and %. With quote string " the name my"tab becomes "my""tab"; without a usable quote string
     * the raw name is returned. No match throws SQLException.
     */
    private static String resolveTableName(Connection conn, String table) throws SQLException {
        DatabaseMetaData meta = conn.getMetaData();
        String pattern = table;
        if (meta.storesUpperCaseIdentifiers()) {
            pattern = table.toUpperCase();
        } else if (meta.storesLowerCaseIdentifiers()) {
            pattern = table.toLowerCase();
        }
        ResultSet tables = meta.getTables(null, null, pattern, null);
        try {
            while (tables.next()) {
                String name = tables.getString("TABLE_NAME");
                if (name != null && name.equalsIgnoreCase(table)) {
                    String quote = meta.getIdentifierQuoteString();
                    if (quote == null || quote.trim().isEmpty()) {
                        return name;
                    }
                    return quote + name.replace(quote, quote + quote) + quote;
                }
            }
        } finally {
            tables.close();
        }
        throw new SQLException("Unknown table: " + table);
    }

    /**
     * Needs an engine instance whose global configuration defines a DB connector named DBTest.
     */
    public static void main(String[] args) throws SQLException, ClassNotFoundException {
        DBSchemaBuilder builder = new DBSchemaBuilder();
        builder.buildSchema("DBTest", "person");
    }
    
    /**
     * Per-column result of analyseDBTable: column name, mapped schema type and display size.
     */
    class DBTableColumnStyle {
        String columnName;
        
        String columnType;
        
        int columnSize;
    }
}
