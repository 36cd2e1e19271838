/*
 * Exports registrations for a two-day window ending yesterday to a CSV file in a configured
 * directory, e-mails that file to each configured address, and records the run as a JobStatus. The
 * Quartz entry point execute calls report, which stores a RUNNING status, stops early if another
 * instance is running, and otherwise writes the export through ReportService into the file before
 * mailing it. Its finally block saves the status on every path, prefixed with the host name. A
 * failure sets the status to ERRORED with the stack trace and is rethrown; execute logs it and
 * swallows it. The collaborators are set through setters and must all be set before report runs.
 */
package com.galvedex.admin.jobs;

import com.galvedex.admin.jobs.exception.PortalJobExecutionException;
import com.galvedex.internal.service.EmailService;
import com.galvedex.model.JobStatus;
import com.galvedex.portal.config.Configuration;
import com.galvedex.service.JobManagementService;
import com.galvedex.service.ReportService;
import com.galvedex.utils.GetHostName;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import javax.mail.MessagingException;

import org.apache.log4j.Logger;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.springframework.stereotype.Component;

/**
 * Job that exports the daily registration report and e-mails it to the configured receivers.
 */
@Component
public class DailyRegistrationReport implements PortalJob {

    /** Logger. */
    private Logger logger = Logger.getLogger(DailyRegistrationReport.class);

    /** Reference to configuration object. */
    private Configuration config;

    /**
     * Set the configuration implementation.
     * 
     * @param config
     *            an implementation of the Configuration interface
     */
    public final void setConfig(Configuration config) {
        this.config = config;
    }

    private JobManagementService jobManagementService;

    public void setJobManagementService(JobManagementService jobManagementService) {
        this.jobManagementService = jobManagementService;
    }

    private EmailService emailService;

    /**
     * The automation email service to configure.
     * 
     * @param emailService
     *            The email service.
     */
    public final void setEmailService(EmailService emailService) {
        this.emailService = emailService;
    }

    /**
     * Built directly rather than injected; it supplies the duplicate-run check and the final error
     * marking used by report.
     */
    private AdminJobUtil adminJobUtil = new AdminJobUtil();

    private ReportService reportService;

    public void setReportService(ReportService reportService) {
        this.reportService = reportService;
    }

    /* JavaDoc inherited */
    @Override
    public void run(JobExecutionContext context) {
    };

    /**
     * Creates the report file for the previous day, e-mails it and records the job status.
     * 
     * @throws PortalJobExecutionException
     *             if the report could not be produced
     */
    public void report() throws PortalJobExecutionException {

        // The status is created and stored before the try block, so the finally block always has a
        // persisted record to update, even on an early return.
        JobStatus dailyRegistrationReportJobStatus = new JobStatus(DailyBillingJob.Jobs.DAILY_REGISTRATION_REPORT.toString(),
                new Date(), JobStatus.JobState.RUNNING.toString());
        dailyRegistrationReportJobStatus = jobManagementService.createJobStatus(dailyRegistrationReportJobStatus);
        try {
            logger.debug("#### In run of DailyRegistrationReport Job");
            // Returning here still runs the finally block, so the status is saved without being
            // set to COMPLETED or ERRORED by this method.
            if (adminJobUtil.isSameInstanceOfJobRunning(dailyRegistrationReportJobStatus, jobManagementService)) {
                return;
            }
            // For a run on day 10 of a month, the end date becomes day 9 and the start date day 8.
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.DATE, -1);

            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            String reportEndDate = dateFormat.format(cal.getTime());
            // The same calendar is shifted again, so the end date must be formatted before this
            // second step.
            cal.add(Calendar.DATE, -1);
            String reportStartDate = dateFormat.format(cal.getTime());

            String reportPath = config.getValue(Configuration.Names.reports_daily_registration_reportpath);
            // The name follows registrations_<start>_<end>.csv, so a second run on the same day
            // opens the same file, and FileOutputStream truncates it.
            File outfile = new File(reportPath + "/" + "registrations_" + reportStartDate + "_" + reportEndDate + ".csv");
            String absolutePath = outfile.getAbsolutePath();
            logger.debug("#### absolute path of report export is " + absolutePath);
            FileOutputStream fout = null;

            HashMap<String, String> parameters = new HashMap<String, String>();
            parameters.put("reportStartDate", reportStartDate);
            parameters.put("reportEndDate", reportEndDate);

            try {
                // A missing or unwritable directory throws FileNotFoundException here, which the
                // outer catch turns into an ERRORED status.
                fout = new FileOutputStream(outfile);
            } catch (FileNotFoundException e1) {
                throw e1;
            }

            try {
                // The service receives the two dates under the keys reportStartDate and
                // reportEndDate and writes the export into the open stream.
                reportService.exportRegistrations(parameters, fout);
                logger.debug("#### successfully exported report at " + absolutePath);
                fout.flush();
                fout.close();
            } catch (IOException e) {
                throw e;
            } finally {
                // This closes the stream even when the export throws; closing a FileOutputStream
                // that is already closed has no effect.
                fout.close();
            }

            // Mailing happens only after the stream is closed, so the attachment holds the
            // complete export.
            emailReport(outfile);

            // Update JobStatus to Completed and save to Persistence
            dailyRegistrationReportJobStatus.setEndTime(new Date());
            dailyRegistrationReportJobStatus.setState(JobStatus.JobState.COMPLETED.toString());
        } catch (Exception e) {
            logger.debug(e);
            // The stack trace is captured as text so it can serve both as the status description
            // and as the message of the rethrown exception.
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            // Update JobStatus to Errored and save to Persistence
            dailyRegistrationReportJobStatus.setEndTime(new Date());
            dailyRegistrationReportJobStatus.setState(JobStatus.JobState.ERRORED.toString());
            dailyRegistrationReportJobStatus.setDescription(sw.toString());
            throw new PortalJobExecutionException(sw.toString(), e);
        } finally {
            adminJobUtil.setJobErroredIfRequired(dailyRegistrationReportJobStatus, jobManagementService);
            // When the description is still null, string concatenation yields the host name
            // followed by " ## null".
            dailyRegistrationReportJobStatus.setDescription(GetHostName.getHostName() + " ## "
                    + dailyRegistrationReportJobStatus.getDescription());
            // The returned instance replaces the local reference, so later use sees the persisted
            // state.
            dailyRegistrationReportJobStatus = jobManagementService.save(dailyRegistrationReportJobStatus);
        }

    }

    /**
     * Reads a comma-separated address list from the configuration and sends one message per entry.
     * The entries are not trimmed, so any spaces after a comma stay in the address. A failed send
     * is logged and the loop moves on, so delivery problems never fail the job.
     */
    private void emailReport(File reportFile) throws MessagingException {
        String reportsEmail = config.getValue(Configuration.Names.reports_email);
        if ((reportsEmail == null) || (reportsEmail.length() == 0)) {
            logger.info("Daily report not e-mailed, sender not defined in configuration.");
        } else {
            String receivers[] = reportsEmail.split(",");
            for (String receiver : receivers) {
                try {
                    emailService.sendSupportEmailAttachment(null, null, receiver, "Daily Registration Report",
                            "Attached is the daily registration report.", reportFile);
                } catch (Exception e) {
                    logger.error("failed to send  email to " + receiver + " for daily registration ", e);
                }
            }
        }
    }

    /**
     * Because report failures are only logged here, the scheduler never receives a
     * JobExecutionException from this job.
     */
    public void execute(JobExecutionContext context) throws JobExecutionException {
        try {
            report();
        } catch (PortalJobExecutionException e) {
            logger.error("Daily registration report job failed.", e);
        }
    }
}
