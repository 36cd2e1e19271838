package com.galvedex.admin.jobs;

import com.galvedex.model.JobStatus;
import com.galvedex.service.JobManagementService;

import java.util.Date;

import org.apache.log4j.Logger;

public class AdminJobUtil{
    private Logger logger = Logger.getLogger(AdminJobUtil.class);
	/**
	 * check concurrency of jobs
	 * @param jobStatus instance of {@link JobStatus} to check
	 * @param jobManagementService jobManagementService to use for jobstatus db
	 * @return true if found running job other wise false
	 */
	public boolean isSameInstanceOfJobRunning(JobStatus jobStatus,JobManagementService jobManagementService) {
	    // On true, the given status is closed as ERRORED and saved here, so callers only need to
	    // stop.
	    boolean isJobRunning=jobManagementService.isSameInstanceOfJobRunning(jobStatus);
		if(isJobRunning) {
			jobStatus.setEndTime(new Date());
			jobStatus.setState(JobStatus.JobState.ERRORED.toString());
			jobStatus.setDescription("Job exiting as another instance is already running!");
			jobManagementService.save(jobStatus);
		}
		return isJobRunning;
	}
	
	/**
	 * set the job status to ERRORED if its in running state
	 * @param jobStatus instance of {@link JobStatus}
	 * @param jobManagementService jobManagementService to use for jobstatus db
	 */
	public  void setJobErroredIfRequired(JobStatus jobStatus,JobManagementService jobManagementService) {
	       logger.debug("### In setJobErroredIfRequired ") ;
          // getState must not be null, and the match ignores case. Only RUNNING changes. The
          // object is updated but not saved here, so the caller must persist it.
          if(jobStatus.getState().equalsIgnoreCase(JobStatus.JobState.RUNNING.toString())) {
			jobStatus.setEndTime(new Date());
			jobStatus.setState(JobStatus.JobState.ERRORED.toString());
			jobStatus.setDescription("Unknow Error");
			logger.warn("#### "+jobStatus.getJobName()+"  found in running state on exit , marking  it to errored ") ;
		}
        logger.debug("### Out setJobErroredIfRequired ") ;
	}
}
