/*
 * Pulls cloud usage data for every cloud-type service instance in batches and records the run as a
 * job status record. The scheduler calls run, which hands off to doUsageProcessing. That method
 * saves a RUNNING status and stops early if another run of the same job is active. Otherwise, for
 * each instance, it fetches batches from the stored marker up to the current time until a batch
 * comes back empty. Batch failures are gathered as stack-trace text and give COMPLETED or
 * PARTIAL_ERROR, while any other exception gives ERRORED. The finally block always saves the
 * status.
 */
package com.galvedex.admin.jobs;

import com.pelvaro.cpbm.platform.admin.service.ConnectorManagementService;
import com.pelvaro.cpbm.platform.model.UsageData;
import com.pelvaro.cpbm.platform.model.UsageResultSet;
import com.pelvaro.cpbm.platform.spi.CloudConnector;
import com.pelvaro.cpbm.platform.spi.UsageCollector;
import com.galvedex.admin.jobs.exception.PortalJobExecutionException;
import com.galvedex.billing.job.service.UsageBatchProcess;
import com.galvedex.model.JobStatus;
import com.galvedex.model.ServiceInstance;
import com.galvedex.service.JobManagementService;
import com.galvedex.service.exceptions.JobException;
import com.galvedex.utils.BillingActivityWriter;
import com.galvedex.utils.DateUtils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.springframework.stereotype.Component;

/**
 * This class is reponsible for processsing cloud usage data
 */
@Component
public class UsageProcess extends AbstractPortalJob {

    /** The logger. */
    private Logger logger = Logger.getLogger(UsageProcess.class);

    /**
     * Creates, checks and saves the job status record; it is expected to be injected through its
     * setter before a run.
     */
    private JobManagementService jobManagementService;
    
    /**
     * Fetches one batch of usage per call and returns the next marker together with that batch's
     * rows.
     */
    private UsageBatchProcess usageBatchProcess;

    /**
     * Supplies the cloud-type service instances and the connector for each instance's UUID.
     */
    private ConnectorManagementService connectorManagementService;

    /**
     * Built here rather than injected; it detects a concurrent run of this job and adjusts the
     * final state before saving.
     */
    private AdminJobUtil adminJobUtil = new AdminJobUtil();
    
    /**
     * Sets the Job Management Service
     * 
     * @param jobManagementService - Job Management Service
     */
    public final void setJobManagementService(JobManagementService jobManagementService) {
        this.jobManagementService = jobManagementService;
    }

    /**
     * Sets the Connector Management Service
     * 
     * @param connectorManagementService - Connector Management Service
     */
    public void setConnectorManagementService(ConnectorManagementService connectorManagementService) {
        this.connectorManagementService = connectorManagementService;
    }

    /**
     * Sets the Usage Batch Process
     * 
     * @param usageBatchProcess - UsageBatchProcess
     */
    public void setUsageBatchProcess(UsageBatchProcess usageBatchProcess) {
        this.usageBatchProcess=usageBatchProcess;
    }

    /**
     * Runs the usage processing job.
     */
    @Override
    public void run(JobExecutionContext context) throws JobExecutionException {
        logger.debug("#### usageprocess  670:  in execute method before importCloudUsage");
        try {
            // Failures raised inside the processing reach this point as
            // PortalJobExecutionException and are turned into the scheduler's exception type.
            doUsageProcessing();
        } catch (PortalJobExecutionException e) {
            logger.error("### Error occured in augmentation ", e);
            throw new JobExecutionException();
        }
    }

    /**
     * Gets the usage data from the cloud platform batch by batch, starting at each
     * service instance's usage marker, and sets the job state accordingly.
     */
    public String doUsageProcessing() throws PortalJobExecutionException{
        logger.debug("############## Augment ##################");
        logger.debug("#### in usage process 10: run method");

        BillingActivityWriter.writeln("Started Usage / Augmentation Job" + DateUtils.getSimpleDateTimeString(new Date()));
        JobStatus augmentJobStatus = new JobStatus(DailyBillingJob.Jobs.AUGMENTATION.toString(), new Date(), JobStatus.JobState.RUNNING.toString());
        // The status is saved as RUNNING before any work starts, and the returned copy is the one
        // later updates and the final save act on.
        augmentJobStatus = jobManagementService.createJobStatus(augmentJobStatus);

        try {
            // Returning here still runs the finally block, so this status record is still checked
            // and saved; the caller gets null instead of "success".
            if(adminJobUtil.isSameInstanceOfJobRunning(augmentJobStatus, jobManagementService)){
                return null;
            }
            // The cast relies on process() returning the list of error strings built below.
            List<String> errors = (List<String>) processJobItem(new JobItem<UsageData>() {
                @Override
                public Object process() throws PortalJobExecutionException {

                    List<ServiceInstance> serviceInstancesList = connectorManagementService.getCloudTypeServiceInstances();
                    List<String> errorList = new ArrayList<String>();
                    // A single StringWriter serves every stack trace and is emptied after each
                    // capture, so each list entry holds just one trace.
                    StringWriter sw = new StringWriter();
                    PrintWriter pw = new PrintWriter(sw);

                    for(ServiceInstance serviceInstance : serviceInstancesList) {
                        List<UsageData> usageDataList = null;
                        // The end date is fixed once per instance, so every batch for that
                        // instance shares the same upper bound.
                        Date endDate = new Date();
                        CloudConnector cloudConnector = connectorManagementService.getServiceInstance(serviceInstance.getUuid());
                        UsageCollector usageCollector = cloudConnector.getUsageCollector();
                        // Reading starts from the instance's stored marker and moves forward with
                        // the marker each batch returns.
                        String lastMarker = serviceInstance.getUsageMarker();
                        //Read the usage data by calling the connector layer till we get the usage data delta completely.
                        do {
                            try {
                                UsageResultSet usageResultSet = usageBatchProcess.processUsageBatch(usageCollector, lastMarker, endDate,serviceInstance.getUuid());
                                lastMarker = usageResultSet.getLastMarker();
                                usageDataList = usageResultSet.getUsageDataList();
                            } catch (JobException e) {
                                logger.error("#### JobManager exception in daily usage processing ", e);
                                e.printStackTrace(pw);
                                errorList.add(sw.toString());
                                sw.getBuffer().setLength(0);
                                // The break leaves only this instance's batch loop, so the next
                                // instance is still processed and the job ends as PARTIAL_ERROR
                                // rather than stopping.
                                break;
                            }

                        } while ( usageDataList != null && usageDataList.size() > 0);
                    }
                    return errorList;

                }
            });
            logger.debug("#### usageprocess 640:  success success success");
            // An empty list gives COMPLETED; two failed instances give PARTIAL_ERROR with both
            // traces in the description.
            if (errors == null || errors.size() == 0) {
                // no errors!!
                augmentJobStatus.setState(JobStatus.JobState.COMPLETED.toString());
            } else {
                augmentJobStatus.setState(JobStatus.JobState.PARTIAL_ERROR.toString());
                augmentJobStatus.setDescription(errors.toString());
            }
            augmentJobStatus.setEndTime(new Date());

        } catch(Exception e) {
            logger.debug("#### usageprocess :  EXCEPTION failure failure failure",e);
            BillingActivityWriter.writeln("\n Error while Usage Job");
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            // update job status
            augmentJobStatus.setEndTime(new Date());
            // Any exception in the try block, runtime ones from connectors included, ends up here;
            // the state is set before the rethrow so the finally block saves it.
            augmentJobStatus.setState(JobStatus.JobState.ERRORED.toString());
            augmentJobStatus.setDescription(sw.toString());
            throw new PortalJobExecutionException(sw.toString(),e);
        }finally {
            // The state is adjusted before the save so the stored record reflects that adjustment.
            adminJobUtil.setJobErroredIfRequired(augmentJobStatus, jobManagementService);
            augmentJobStatus = jobManagementService.save(augmentJobStatus);
            BillingActivityWriter.writeln("End Usage / Augmentation Job" + DateUtils.getSimpleDateTimeString(new Date()));
        }
        return "success";
    }
}
