package com.zalroren.datamapper.extractor.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * The table person (Id, Name, age) in the local database test, made anew with three rows.
 */
public class PersonTable {

    public static void create() throws SQLException {
        try (Connection conn = DriverManager.getConnection("jdbc:mysql://localhost:3306/test", "root", "PASSWORD_PLACEHOLDER");
                Statement st = conn.createStatement()) {
            st.execute("DROP TABLE IF EXISTS person");
            st.execute("CREATE TABLE person (Id INT PRIMARY KEY, Name VARCHAR(40), age INT)");
            try (PreparedStatement insert = conn.prepareStatement("INSERT INTO person VALUES (?, ?, ?)")) {
                Object[][] rows = {{1, "Tom", 18}, {2, "Ann", 20}, {3, "Bob", 18}};
                for (Object[] row : rows) {
                    for (int i = 0; i < row.length; i++) {
                        insert.setObject(i + 1, row[i]);
                    }
                    insert.executeUpdate();
                }
            }
        }
    }
}
