/*
 * Opens a JDBC connection from a DB connector's settings. It first loads the driver class by name,
 * which throws ClassNotFoundException if the class is absent, then DriverManager connects with the
 * URL, user name and password.
 */
package com.zalroren.datamapper.extractor.db;

import com.zalroren.esb.engine.globalconfiguration.configurations.DBConnector;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

public class DBUtils {
    public static Connection getConnection(DBConnector connector) throws ClassNotFoundException, SQLException {
        String user = connector.getUserName();
        String password = connector.getPassword();
        
        String jdbcDriver = connector.getJdbcDriver();
        
        String jdbcUrl = connector.getUrl();
        
        Class.forName(jdbcDriver);
        
        return DriverManager.getConnection(jdbcUrl, user, password);
    }

}
