package com.zalroren.datamapper.extractor.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * The table person (Id, Name, age, joined) in the local database test, made anew with three rows
 * whose joined is NULL.
 */
public class PersonTable {

    public static void create() throws SQLException {
        // Needs a MySQL server on localhost with a database named test.
        try (Connection conn = DriverManager.getConnection("jdbc:mysql://localhost:3306/test", "root", "PASSWORD_PLACEHOLDER");
                Statement st = conn.createStatement()) {
            // Dropping first lets every test class start from the same three rows.
            st.execute("DROP TABLE IF EXISTS person");
            st.execute("CREATE TABLE person (Id INT PRIMARY KEY, Name VARCHAR(40), age INT, joined DATE)");
            // joined is left out of the insert, so it is NULL in every row.
            try (PreparedStatement insert = conn.prepareStatement("INSERT INTO person (Id, Name, age) VALUES (?, ?, ?)")) {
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

    /**
     * The client sessions the server has open, this one's included, and those dropped without
     * being closed (as the driver drops a lost connection once it is collected), waiting up to
     * 0.2 s for the server to end those closed lately, till there are at most expected.
     */
    public static int connections(int expected) throws Exception {
        int count = 0;
        // At most 10 tries 20 ms apart, about 0.2 s in all.
        for (int wait = 0; wait < 10; wait++) {
            try (Connection conn = DriverManager.getConnection("jdbc:mysql://localhost:3306/test", "root", "PASSWORD_PLACEHOLDER");
                    Statement st = conn.createStatement();
                    ResultSet status = st.executeQuery("SHOW GLOBAL STATUS WHERE Variable_name IN ('Threads_connected', 'Aborted_clients')")) {
                // Reset on each try, so the result is the sum of the two status values from the
                // last query only.
                count = 0;
                while (status.next()) {
                    count += status.getInt(2);
                }
            }
            // This connection is itself counted, so callers compare against a count taken the same
            // way.
            if (count <= expected) {
                break;
            }
            Thread.sleep(20);
        }
        return count;
    }
}
