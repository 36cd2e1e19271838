/*
 * Runs the trial expiry sweep as a scheduled job and records its outcome as a job-status row. The
 * row is created as RUNNING at the start, and the run stops early if another instance of the same
 * job is already running. Otherwise active trial accounts are fetched page by page, and each
 * account is handed to the trial service for expiry investigation inside a job item given to the
 * inherited processJobItem. Every path ends in the finally block, which trims the description and
 * saves the row.
 */
package com.galvedex.admin.jobs;

import com.galvedex.admin.jobs.exception.PortalJobExecutionException;
import com.galvedex.model.JobStatus;
import com.galvedex.model.TrialAccount;
import com.galvedex.service.JobManagementService;
import com.galvedex.service.TrialService;
import com.galvedex.utils.GetHostName;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;
import org.quartz.JobExecutionContext;
import org.springframework.orm.hibernate3.HibernateOptimisticLockingFailureException;
import org.springframework.stereotype.Component;

@Component
public class TrialExpiry extends AbstractPortalJob {
    private final Logger logger = Logger.getLogger(TrialExpiry.class);

    private TrialService trialService;
    private JobManagementService jobManagementService;
    private final AdminJobUtil adminJobUtil = new AdminJobUtil();
    
    /**
     * Page size for getActiveTrials; the loop below also uses it to detect the last page.
     */
    private static final int PER_PAGE = 50;
    
    public final void setTrialService(TrialService trialService) {
        this.trialService = trialService;
    }

    public void setJobManagementService(
            JobManagementService jobManagementService) {
        this.jobManagementService = jobManagementService;
    }

    @Override
    public void run(JobExecutionContext context) {
        logger.info("Starting the trial expiry run ...");       
        
        JobStatus trialExpiryJobStatus = new JobStatus(DailyBillingJob.Jobs.TRIAL_EXPIRY.toString(), new Date(), JobStatus.JobState.RUNNING.toString());
        // Set to an empty string so the length check in the finally block has a non-null value
        // even when the run returns early.
        trialExpiryJobStatus.setDescription("");
        // Reassigned because later updates and the final save must act on the instance returned by
        // createJobStatus.
        trialExpiryJobStatus = jobManagementService.createJobStatus(trialExpiryJobStatus);
        
        try {  
        	if (adminJobUtil.isSameInstanceOfJobRunning(trialExpiryJobStatus, jobManagementService)){
        		logger.debug("#### Stopping trialExpiryJob because another instance of the same job is already running");
        		return;
        	}
            
            // Starts at 0 and is incremented before each fetch, so the first request is for page
            // 1.
            int page = 0;
            List<TrialAccount> trials = null;
            do{
            	page ++;
            	trials = trialService.getActiveTrials(page, PER_PAGE);
                for (final TrialAccount account : trials) {
                    processJobItem(new JobItem<TrialAccount>(){
                        @Override
                        public Object process() throws PortalJobExecutionException {
                            try {
                                trialService.investigateTrialExpiry(account);
                            } catch (Exception e) {
                                throw new PortalJobExecutionException(e);
                            }
                            return null;
                        }    
                    });
                }
            }while(trials.size() == PER_PAGE);
            
            trialExpiryJobStatus.setEndTime(new Date());
            trialExpiryJobStatus.setState(JobStatus.JobState.COMPLETED.toString());
            trialExpiryJobStatus.setDescription(GetHostName.getHostName());
            
            logger.info("Trial expiry investigation completed ...");
        } catch (HibernateOptimisticLockingFailureException ex) {
        	logger.error("#### While executing Trial Expiry :HibernateOptimisticLockingFailureException found but trial account should have been updated because of Transactional configurations");
        	
        	trialExpiryJobStatus.setEndTime(new Date());
            trialExpiryJobStatus.setState(JobStatus.JobState.COMPLETED.toString());
            trialExpiryJobStatus.setDescription(GetHostName.getHostName());
            
        } catch (Exception ex) {
        	logger.error("#### error while executing trial expiry");
            logger.error("Error found ... ", ex);
            // The full stack trace is written into a string so it can be stored in the status
            // description after the host name.
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            ex.printStackTrace(pw);
            trialExpiryJobStatus.setEndTime(new Date());
            trialExpiryJobStatus.setState(JobStatus.JobState.ERRORED.toString());
            trialExpiryJobStatus.setDescription(GetHostName.getHostName() + " ## " + sw.toString());
        }finally {
        	// The description is cut to its first 4000 characters before saving.
        	if (trialExpiryJobStatus.getDescription().length() > 4000) {
        		trialExpiryJobStatus.setDescription(trialExpiryJobStatus.getDescription().substring(0, 4000));
			}            
            trialExpiryJobStatus = jobManagementService.save(trialExpiryJobStatus);
		}
    }
}
