/*
 * Builds a clustered Quartz scheduler backed by a JDBC job store and schedules one repeating,
 * recoverable job on it. getClusterProperties produces the full configuration for a given node id,
 * and startScheduler feeds it to StdSchedulerFactory, registers the job and trigger, then starts
 * the scheduler. cleanUp removes every trigger and job from a scheduler it is handed.
 */
package com.zalroren.util.quartz;

import java.util.Date;
import java.util.Properties;

import org.quartz.JobDetail;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.SimpleTrigger;
import org.quartz.impl.StdSchedulerFactory;

public class QuartzCluster {
    /**
     * 获取Quartz的配置属性
     * 
     * @param instanceID
     *            当前Quartz节点的ID
     * @return
     * @throws SchedulerException
     */
    public Properties getClusterProperties(String instanceID) throws SchedulerException {
        Properties quartzPro = new Properties();
        quartzPro.setProperty("org.quartz.scheduler.instanceName", "TestScheduler");
        // In a cluster each node needs its own instance id, since nodes sharing the tables tell
        // each other apart by it.
        quartzPro.setProperty("org.quartz.scheduler.instanceId", instanceID);
        quartzPro.setProperty("org.quartz.scheduler.skipUpdateCheck", "true");
        quartzPro.setProperty("org.quartz.threadPool.class", "org.quartz.simpl.SimpleThreadPool");
        quartzPro.setProperty("org.quartz.threadPool.threadCount", "5");
        quartzPro.setProperty("org.quartz.threadPool.threadPriority", "5");
        // A trigger whose fire time has passed by more than 60000 ms counts as misfired.
        quartzPro.setProperty("org.quartz.jobStore.misfireThreshold", "60000");
        quartzPro.setProperty("org.quartz.jobStore.class", "org.quartz.impl.jdbcjobstore.JobStoreTX");
        quartzPro.setProperty("org.quartz.jobStore.driverDelegateClass", "org.quartz.impl.jdbcjobstore.StdJDBCDelegate");
        quartzPro.setProperty("org.quartz.jobStore.useProperties", "false");
        quartzPro.setProperty("org.quartz.jobStore.dataSource", "clusterDS");
        quartzPro.setProperty("org.quartz.jobStore.tablePrefix", "QRTZ_");
        // With isClustered true, all nodes pointed at the same QRTZ_-prefixed tables share the
        // jobs, and each trigger firing runs on only one node.
        quartzPro.setProperty("org.quartz.jobStore.isClustered", "true");
        
        quartzPro.setProperty("org.quartz.dataSource.clusterDS.driver", "com.mysql.jdbc.Driver");
        quartzPro.setProperty("org.quartz.dataSource.clusterDS.URL", "jdbc:mysql://localhost:3306/test");
        quartzPro.setProperty("org.quartz.dataSource.clusterDS.user", "root");
        quartzPro.setProperty("org.quartz.dataSource.clusterDS.password", "YOUR_DB_PASSWORD");

        quartzPro.setProperty("org.quartz.dataSource.clusterDS.maxConnections", "10");
        return quartzPro;
    }

    /**
     * 启动Quartz的schedule实例
     * 
     * @param id
     *            当前Quartz节点的ID
     * @throws Exception
     */
    public void startScheduler(String id) throws Exception {
        // Properties配置
        Properties quartzPro = getClusterProperties(id);
        // schedule工厂类
        StdSchedulerFactory schedFact = new StdSchedulerFactory(quartzPro);
        final Scheduler sched = schedFact.getScheduler();
        final String schedId = sched.getSchedulerInstanceId();
        // The job's group is the scheduler's instance id, so nodes with different ids keep their
        // jobs in separate groups.
        final JobDetail job = new JobDetail("job_1", schedId, SimpleRecoveryJob.class);
        // Asks Quartz to rerun the job if the node running it fails mid-execution, which in a
        // cluster lets another node pick it up.
        job.setRequestsRecovery(true);
        // Repeat count 20 at 5000 ms intervals: the trigger fires 21 times in all, spanning 100
        // seconds from the first firing.
        final SimpleTrigger trigger = new SimpleTrigger("triger_1", schedId, 20, 5000L);
        // The first firing comes one second after scheduling.
        trigger.setStartTime(new Date(System.currentTimeMillis() + 1000L));
        sched.scheduleJob(job, trigger);
        sched.start();
    }

    public void cleanUp(Scheduler inScheduler) throws Exception {
        // Triggers are unscheduled before jobs are deleted, walking every group in turn.
        String[] groups = inScheduler.getTriggerGroupNames();
        for (int i = 0; i < groups.length; i++) {
            String[] names = inScheduler.getTriggerNames(groups[i]);
            for (int j = 0; j < names.length; j++) {
                inScheduler.unscheduleJob(names[j], groups[i]);
            }
        }
        groups = inScheduler.getJobGroupNames();
        for (int i = 0; i < groups.length; i++) {
            String[] names = inScheduler.getJobNames(groups[i]);
            for (int j = 0; j < names.length; j++) {
                inScheduler.deleteJob(names[j], groups[i]);
            }
        }
    }


    public static void main(String[] args) throws Exception {
        QuartzCluster cluster = new QuartzCluster();
        cluster.startScheduler("clusterForOnlyOne");
    }

}
