/*
 * Exports billing data stream by stream. It records a RUNNING job status, then for each stream
 * from the repository loads its configuration, pulls batches until the configuration reports
 * completion, and processes each batch. A stream without configuration is skipped. A stream that
 * throws is logged, its name is collected, and the job moves on to the next stream. The saved
 * status is COMPLETED when no stream failed, otherwise PARTIAL_ERROR.
 */
package com.galvedex.admin.jobs;

import com.pelvaro.cpbm.billing.export.model.StreamConfigurationInstance;
import com.pelvaro.cpbm.billing.export.model.StreamResult;
import com.pelvaro.cpbm.billing.export.stream.Stream;
import com.pelvaro.cpbm.billing.export.stream.service.StreamExportService;
import com.pelvaro.cpbm.billing.export.stream.service.StreamRepository;
import com.galvedex.model.JobStatus;
import com.galvedex.service.JobManagementService;
import com.galvedex.service.exceptions.BillingExportJobException;

import java.util.Date;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class BillingExportJob extends AbstractPortalJob {
    
    private static Logger logger = Logger.getLogger(BillingExportJob.class);
    private StreamRepository streamRepository;
    private StreamExportService streamExportService;
    private JobManagementService jobManagementService;
    
    /**
     * @return the streamRepository
     */
    public StreamRepository getStreamRepository() {
        return streamRepository;
    }

    /**
     * @param streamRepository the streamRepository to set
     */
    public void setStreamRepository(StreamRepository streamRepository) {
        this.streamRepository = streamRepository;
    }

    /**
     * @return the streamExportService
     */
    public StreamExportService getStreamExportService() {
        return streamExportService;
    }

    /**
     * @param streamExportService the streamExportService to set
     */
    public void setStreamExportService(StreamExportService streamExportService) {
        this.streamExportService = streamExportService;
    }

    /**
     * @return the jobManagementService
     */
    public JobManagementService getJobManagementService() {
        return jobManagementService;
    }

    /**
     * @param jobManagementService the jobManagementService to set
     */
    public void setJobManagementService(JobManagementService jobManagementService) {
        this.jobManagementService = jobManagementService;
    }

    @Override
    public void run(JobExecutionContext context) throws JobExecutionException {
        
        JobStatus billingExportJobStatus = new JobStatus("BillingExportJob", new Date(), JobStatus.JobState.RUNNING.toString());
        // The returned status replaces the local object, so the final save updates the instance
        // createJobStatus handed back.
        billingExportJobStatus = jobManagementService.createJobStatus(billingExportJobStatus);

        // Collects failed stream names, each followed by a space, and is only tested for blankness
        // at the end; for example, failures in a then b give "a b ".
        String failedStream = "";
        for(Stream stream: streamRepository.getStream())
        {
          String streamName = stream.getStreamName();
          logger.debug("Execution of stream..." + streamName + "...starts");
          try {
              StreamConfigurationInstance sic = streamExportService.getStreamConfiguration(streamName);
              // A skipped stream adds nothing to failedStream, so it never turns the result into
              // PARTIAL_ERROR.
              if(sic==null){
            	  logger.debug("No Stream Configuration found for stream ="+streamName);
            	  continue;
              }
              stream.initialize(sic);
              // The do-while fetches at least one batch even if the configuration already reports
              // complete, and it relies on getData or process eventually making isComplete true.
              do{
                 StreamResult streamResult = stream.getData(sic);
                 streamExportService.process(streamResult,sic);
              }while (!(sic.isComplete()));

              logger.debug("Execution of stream..." + streamName + "...ends");
              // Reached only when every batch succeeded; an exception skips cleanup and goes to
              // the catches.
              stream.cleanup(); 
              
          }
          catch (BillingExportJobException e) {
        	  logger.error("BillingExportJobException in Stream " + streamName ,e);
        	  // Both catches record the failure the same way and differ only in their log message.
        	  failedStream = failedStream + streamName + " ";
          } 
          catch (Exception e) {
            logger.error("Exception in Stream " + streamName ,e);
            failedStream = failedStream + streamName + " ";
          }
        }
        
        // isBlank treats the initial empty value as no failures.
        if(StringUtils.isBlank(failedStream)){
            billingExportJobStatus.setEndTime(new Date());         
            billingExportJobStatus.setState(JobStatus.JobState.COMPLETED.toString());                      
        }
        else
        {
            billingExportJobStatus.setEndTime(new Date());         
            billingExportJobStatus.setState(JobStatus.JobState.PARTIAL_ERROR.toString());
        }
        // Saved once, after all streams, with the end time set on either branch.
        jobManagementService.save(billingExportJobStatus);
          
    }

}
