/*
 * Scheduled job that generates and transfers the scheduled custom reports of one configured type
 * for the previous month. run records a status named after the type and asks ReportService for the
 * scheduled reports. It generates each one through generateCustomReport with a shared result
 * buffer and stores the buffer text as the status description. A report result of "failure" marks
 * the job ERRORED, but the remaining reports still run. An exception marks the job ERRORED with
 * the stack trace and is not rethrown; the finally block saves the status, cut to 4000 characters.
 */
package com.galvedex.admin.jobs;

import com.galvedex.model.JobStatus;
import com.galvedex.model.JobStatus.JobState;
import com.galvedex.model.ScheduledCustomReports;
import com.galvedex.service.JobManagementService;
import com.galvedex.service.ReportService;
import com.galvedex.service.SequenceService;
import com.galvedex.utils.GetHostName;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.sql.DataSource;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.apache.log4j.Logger;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.springframework.context.MessageSource;
import org.springframework.stereotype.Component;

@Component
public class ReportJob extends AbstractPortalJob {

    private final Logger logger = Logger.getLogger(ReportJob.class);

    private JobManagementService jobManagementService;

    private ReportService reportService;

    /**
     * Set by configuration; it selects which scheduled reports are loaded and forms the job status
     * name, for example type + "_CUSTOM".
     */
    private String type;

    private DataSource dataSource;

    private MessageSource messageSource;

    private SequenceService sequenceService;

    /**
     * Recreated at the start of each run; generateCustomReport appends to it, and its text becomes
     * the status description.
     */
    private StringBuffer result;

    public JobManagementService getJobManagementService() {
        return jobManagementService;
    }

    public void setJobManagementService(JobManagementService jobManagementService) {
        this.jobManagementService = jobManagementService;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public void setReportService(ReportService reportService) {
        this.reportService = reportService;
    }

    public ReportService getReportService() {
        return reportService;
    }

    public void setDataSource(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    public DataSource getDataSource() {
        return dataSource;
    }

    public void setMessageSource(MessageSource messageSource) {
        this.messageSource = messageSource;
    }

    public MessageSource getMessageSource() {
        return this.messageSource;
    }

    public void setSequenceService(SequenceService sequenceService) {
        this.sequenceService = sequenceService;
    }

    @Override
    public void run(JobExecutionContext context) throws JobExecutionException {

        JobStatus reportJobStatus = new JobStatus(type + "_CUSTOM", new Date(), JobState.RUNNING.toString());
        result = new StringBuffer();

        try {
            // Created inside the try, so if this call fails the catch still marks the status
            // ERRORED and the finally block saves it.
            reportJobStatus = jobManagementService.createJobStatus(reportJobStatus);
            logger.debug("Starting reportjob");
            List<ScheduledCustomReports> list = reportService.getScheduledCustomReports(type);
            JobState jobState = JobState.COMPLETED;
            if (list != null && list.size() > 0) {
                logger.debug("Number of custom reports found are:" + list.size());

                // Reports cover the previous month
                Calendar cal = Calendar.getInstance();

                // Calendar.MONTH is zero-based, hence the +1 below: run in January (0), cal moves
                // to December of the prior year, so the report receives "12" and that year.
                cal.add(Calendar.MONTH, -1);

                for (ScheduledCustomReports schedReport : list) {
                    String reportResult = reportService.generateCustomReport(schedReport, type, sequenceService, result, "transfer", Calendar.getInstance(),
                            (cal.get(Calendar.MONTH) + 1) + "", cal.get(Calendar.YEAR) + "");
                    // Only a "failure" result, in any letter case, marks the job ERRORED; any
                    // other result counts as success.
                    if ("failure".equalsIgnoreCase(reportResult)) {
                        logger.debug("Custom report " + schedReport.getCustomReport().getName() + " transfer failed");
                        jobState = JobState.ERRORED;
                    } else {
                        logger.debug("Custom report " + schedReport.getCustomReport().getName() + " transferred successfully");
                    }
                }
            } else {
                logger.debug("No " + type + " custom reports");
            }
            logger.debug("Finished reportjob");
            reportJobStatus.setEndTime(new Date());
            reportJobStatus.setState(jobState.toString());
            reportJobStatus.setDescription(result.toString());
        } catch (Exception e) {
            reportJobStatus.setEndTime(new Date());
            reportJobStatus.setState(JobState.ERRORED.toString());
            // The exception is recorded but not rethrown, so run returns normally to Quartz.
            reportJobStatus.setDescription(GetHostName.getHostName() + " ## " + ExceptionUtils.getFullStackTrace(e));
        } finally {
            if (reportJobStatus.getDescription().length() > 4000) {
                reportJobStatus.setDescription(reportJobStatus.getDescription().substring(0, 4000));
            }
            jobManagementService.save(reportJobStatus);
        }
    }

    public static void main(String[] args) {
        System.out.println(Calendar.getInstance().get(Calendar.MONTH));
    }

}
