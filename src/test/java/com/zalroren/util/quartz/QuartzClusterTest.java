/*
 * Runs one clustered Quartz node against a MySQL database on localhost. Direct count queries on
 * the QRTZ_ tables check that the node stores its job and trigger under its own group, registers
 * in the scheduler state table and fires the job. They also check that cleanUp removes the job and
 * trigger again. The firing is seen only through text the job prints, so standard output is
 * captured for the test and restored in the finally block.
 */
package com.zalroren.util.quartz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.junit.Test;
import org.quartz.Scheduler;
import org.quartz.impl.StdSchedulerFactory;

public class QuartzClusterTest {

    private static int count(String sql, String value) throws Exception {
        try (Connection conn = DriverManager.getConnection("jdbc:mysql://localhost:3306/test", "root", "YOUR_DB_PASSWORD");
                PreparedStatement st = conn.prepareStatement(sql)) {
            st.setString(1, value);
            ResultSet rs = st.executeQuery();
            // COUNT(*) always returns exactly one row, so next() is called once without checking
            // its result.
            rs.next();
            return rs.getInt(1);
        }
    }

    @Test
    public void nodeStoresAndRunsItsJobInTheSharedTablesAndCleansUp() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // With autoflush on, each println reaches the buffer at once, so the polling loop can see
        // it.
        System.setOut(new PrintStream(printed, true));
        QuartzCluster cluster = new QuartzCluster();
        Scheduler scheduler = null;
        try {
            cluster.startScheduler("node1");
            // StdSchedulerFactory hands back a scheduler already registered under the name in
            // these properties rather than creating a second one, so cleanUp and the final
            // shutdown act on node1's scheduler.
            scheduler = new StdSchedulerFactory(cluster.getClusterProperties("node1")).getScheduler();
            assertEquals(1, count("SELECT COUNT(*) FROM QRTZ_JOB_DETAILS WHERE JOB_GROUP = ?", "node1"));
            assertEquals(1, count("SELECT COUNT(*) FROM QRTZ_TRIGGERS WHERE TRIGGER_GROUP = ?", "node1"));
            long end = System.currentTimeMillis() + 15000;
            // Polls every 200 ms for up to 15 seconds; if the line never appears, the assert below
            // prints everything captured.
            while (!printed.toString().contains("SimpleRecoveryJob node1.job_1 fired") && System.currentTimeMillis() < end) {
                Thread.sleep(200);
            }
            assertTrue(printed.toString(), printed.toString().contains("SimpleRecoveryJob node1.job_1 fired"));
            assertEquals(1, count("SELECT COUNT(*) FROM QRTZ_SCHEDULER_STATE WHERE INSTANCE_NAME = ?", "node1"));

            cluster.cleanUp(scheduler);
            assertEquals(0, count("SELECT COUNT(*) FROM QRTZ_JOB_DETAILS WHERE JOB_GROUP = ?", "node1"));
            assertEquals(0, count("SELECT COUNT(*) FROM QRTZ_TRIGGERS WHERE TRIGGER_GROUP = ?", "node1"));
        } finally {
            System.setOut(out);
            if (scheduler != null) {
                // shutdown(true) waits for running jobs to finish before returning.
                scheduler.shutdown(true);
            }
        }
    }
}
