/*
 * A Quartz job that only prints, on each run, the job's full name, its fire time and whether the
 * scheduler is running it as a recovery.
 */
package com.zalroren.util.quartz;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

/**
 * 集群中调度的任务: 每次执行时报告任务名, 触发时间以及本次是否为恢复执行
 */
public class SimpleRecoveryJob implements Job {

    public void execute(JobExecutionContext context) throws JobExecutionException {
        System.out.println("SimpleRecoveryJob " + context.getJobDetail().getFullName() + " fired at "
                + context.getFireTime() + (context.isRecovering() ? ", recovering" : ""));
    }
}
