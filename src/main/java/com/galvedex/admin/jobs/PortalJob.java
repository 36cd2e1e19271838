/*
 * Extends the Quartz Job interface with a run method that takes the same execution context.
 */
package com.galvedex.admin.jobs;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public interface PortalJob extends Job {

    public void run(JobExecutionContext context) throws JobExecutionException;

}
