/*
 * Builds usage report files for each usable mediation configuration set and sends them out through
 * the transfer service as a scheduled job. run delegates to orchestrateUsageReporting. That method
 * checks the global mediation properties, records a RUNNING job status, then for each config set
 * gathers the matching tenants, pulls their daily usage up to yesterday's max time, batches the
 * records into files through transform and transfers each file. transform resolves the output path
 * and template from the config set and writes the file with Transformer. The finally block
 * finalises and saves the job status on every exit.
 */
package com.galvedex.admin.jobs;

import com.galvedex.admin.jobs.DailyBillingJob.Jobs;
import com.galvedex.admin.jobs.exception.PortalJobExecutionException;
import com.galvedex.internal.service.UsageService;
import com.galvedex.internal.service.UsageTransferService;
import com.galvedex.internal.service.UsageTransformerService;
import com.galvedex.model.AccountType;
import com.galvedex.model.Channel;
import com.galvedex.model.JobStatus;
import com.galvedex.model.JobStatus.JobState;
import com.galvedex.model.MediationConfiguration;
import com.galvedex.model.MediationConfiguration.MediationProperty;
import com.galvedex.model.Tenant;
import com.galvedex.service.JobManagementService;
import com.galvedex.service.TenantService;
import com.galvedex.usage.model.TenantDailyUsage;
import com.galvedex.utils.DateUtils;
import com.galvedex.utils.GetHostName;
import com.galvedex.utils.Transformer;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.springframework.stereotype.Component;

@Component
public class MediationReports extends AbstractPortalJob {

    private Logger logger = Logger.getLogger(MediationReports.class);

    private JobManagementService jobManagementService;

    private UsageService usageService;

    private TenantService tenantService;

    private UsageTransformerService usageTransformerService;

    private UsageTransferService usageTransferService;

    /**
     * Created here rather than injected; used for the duplicate-run check at the start and the
     * errored-state adjustment in the finally block.
     */
    private AdminJobUtil adminJobUtil = new AdminJobUtil();

    public void setJobManagementService(JobManagementService jobManagementService) {
        this.jobManagementService = jobManagementService;
    }

    public void setUsageService(UsageService usageService) {
        this.usageService = usageService;
    }

    public void setTenantService(TenantService tenantService) {
        this.tenantService = tenantService;
    }

    public void setUsageTransformerService(UsageTransformerService usageTransformerService) {
        this.usageTransformerService = usageTransformerService;
    }

    public void setUsageTransferService(UsageTransferService usageTransferService) {
        this.usageTransferService = usageTransferService;
    }

    @Override
    public void run(JobExecutionContext context) throws JobExecutionException {
        try {
            orchestrateUsageReporting();
        } catch (Exception e) {
            // The cause is logged here because the JobExecutionException thrown next is built
            // without it.
            logger.error("Error found ... ", e);
            throw new JobExecutionException();
        }
    }

    public void orchestrateUsageReporting() throws Exception {

        // Only a value of "false", in any letter case, disables the job; any other value lets it
        // continue.
        if ("false".equalsIgnoreCase(usageService.getGlobalMediationPropertyByName(MediationProperty.mediation_reports_required)
                .getPropertyValue())) {
            logger.info("### as per the mediation properies of system it is found that mediation reports should not be rated");
            return;
        }

        // Page size for usage batches; a non-numeric value throws here, before any job status
        // exists, so run wraps the error and no status is recorded.
        int beanSize = Integer.parseInt(usageService.getGlobalMediationPropertyByName(MediationProperty.usage_records_pagination_size).getPropertyValue());

        // The status is created before the duplicate-run check so the check can compare against
        // it, and the finally block saves it however the method ends.
        JobStatus mediationReportStatus = new JobStatus(Jobs.MEDIATION_REPORTS.toString(), new Date(), JobState.RUNNING.toString());
        mediationReportStatus = jobManagementService.createJobStatus(mediationReportStatus);

        try {
            logger.info("### Mediation Reports Job has started");
            // Returning here still runs the finally block, which saves this status.
            if (adminJobUtil.isSameInstanceOfJobRunning(mediationReportStatus, jobManagementService)) {
                return;
            }

            Map<Long, List<MediationConfiguration>> mediationConfigurationsByConfigSets = usageService.getAllMediationConfigurationsByConfigSets();

            for (Map.Entry<Long, List<MediationConfiguration>> configSetMap : mediationConfigurationsByConfigSets.entrySet()) {

                // A config set needs at least two configurations; null, empty or single-entry
                // lists are skipped.
                if ((configSetMap.getValue() == null || configSetMap.getValue().isEmpty()) || configSetMap.getValue().size() == 1) {
                    logger.info("### invalid config set to be processed for reporting");
                    continue;
                }

                // Channel and account type are read from the first configuration only, and either
                // may be null.
                Channel channel = configSetMap.getValue().get(0).getChannel();
                AccountType accountType = tenantService.getAccountTypeByName(configSetMap.getValue().get(0).getAccountType());

                Set<Tenant> tenants = new HashSet<Tenant>();

                String fileFormat = usageService.getPropertyValueForConfigSet(configSetMap.getValue(), MediationProperty.transformation_file_format);
                // The placeholders become positional format specifiers matching the String.format
                // arguments below, so "CN-AT-TS-SEQ" becomes "%1$s-%2$s-%3$s-%4$05d" and the
                // sequence is zero-padded to five digits.
                fileFormat = fileFormat.replace("CN", "%1$s");
                fileFormat = fileFormat.replace("AT", "%2$s");
                fileFormat = fileFormat.replace("TS", "%3$s");
                fileFormat = fileFormat.replace("SEQ", "%4$05d");
                logger.debug("### Transformation File Format " + fileFormat);
                // The sequence restarts at 1 and the timestamp is fixed per config set, so all
                // files of one set share the timestamp and differ only by sequence.
                int fileSeq = 1;
                String timeStamp = "" + System.currentTimeMillis();
                String ffChennelName = "";
                String ffAccountType = "";

                // With neither filter present all tenants are listed; otherwise the list is
                // filtered by whichever of the channel and account type ids is present.
                if (channel == null && accountType == null) {
                    tenants.addAll(tenantService.list(0, 0, null, null, false, null, null, null, null, null, null, null, null));
                } else {
                    tenants.addAll(tenantService.list(0, 0, null, null, false, null, channel != null ? channel.getId().toString() : null,
                            accountType != null ? accountType.getId().toString() : null, null, null, null,
                            null, null));
                }

                List<TenantDailyUsage> usageRecs = new ArrayList<TenantDailyUsage>();

                List<File> fileList = new ArrayList<File>();

                String outputFileDirectory = usageService.getPropertyValueForConfigSet(configSetMap.getValue(), MediationProperty.transformation_file_directory);
                String outputFileExtension = usageService.getPropertyValueForConfigSet(configSetMap.getValue(), MediationProperty.transformation_file_extension);

                if (outputFileDirectory == null || outputFileExtension == null) {
                    logger.info("### output directory or output file extension is found to be invalid!");
                    continue;
                }

                // Spaces become underscores so the generated file name contains no spaces.
                if (channel != null) {
                    ffChennelName = channel.getName().replaceAll(" ", "_");
                }

                if (accountType != null) {
                    ffAccountType = accountType.getName().replaceAll(" ", "_");
                }

                if (tenants != null && !tenants.isEmpty()) {
                    logger.debug("### Tenant size is " + tenants.size());
                    String fileName = "";
                    for (Tenant tenant : tenants) {
                        // The size check runs before the next tenant's records are added, so a
                        // batch is written once it already holds more than beanSize records. For
                        // example, with beanSize 100 and 60 records per tenant, the first file is
                        // cut at 120 records.
                        if (usageRecs.size() > beanSize) {
                            fileName = String.format(fileFormat, ffChennelName, ffAccountType, timeStamp, fileSeq);
                            // Collapses hyphen runs left by empty name parts: with channel "Web",
                            // no account type, timestamp "123" and sequence 1, "Web--123-00001"
                            // becomes "Web-123-00001".
                            fileName = fileName.replaceAll("-{2,}", "-");
                            fileList.add(transform(configSetMap.getValue(), fileName, usageRecs));
                            // transform has already written these records, so the same list is
                            // cleared and reused for the next batch.
                            usageRecs.clear();
                            fileSeq++;
                        }

                        usageRecs.addAll(usageService.getTenantDailyUsagesForBilling(tenant, DateUtils.getYesterdayMaxTime()));

                    }

                    // Writes the remaining records as the last file; no file is written if nothing
                    // is left.
                    if (usageRecs.size() > 0) {
                        fileName = String.format(fileFormat, ffChennelName, ffAccountType, timeStamp, fileSeq);
                        fileName = fileName.replaceAll("-{2,}", "-");
                        fileList.add(transform(configSetMap.getValue(), fileName, usageRecs));
                    }
                }

                for (File transfomedFile : fileList) {
                    logger.debug("### Transferring " + transfomedFile.getAbsolutePath().toString());
                    // The configuration is set and init is re-run for every file; when init
                    // returns false, that file is only logged and not transferred.
                    usageTransferService.setMediationConfiguration(configSetMap.getValue());
                    if (usageTransferService.init()) {
                        usageTransferService.transfer(transfomedFile);
                    } else {
                        logger.info("### File Transfer configs are not correct");
                    }
                }

            }

            mediationReportStatus.setEndTime(new Date());
            mediationReportStatus.setState(JobState.COMPLETED.toString());
            // On success the description holds just the host name.
            mediationReportStatus.setDescription(GetHostName.getHostName());

        } catch (Exception e) {
            logger.error("#### error whileMediation Reports Job");
            logger.error("Error found ... ", e);
            // The full stack trace is captured as text for both the status description and the
            // exception that is thrown.
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            mediationReportStatus.setEndTime(new Date());
            mediationReportStatus.setState(JobState.ERRORED.toString());
            mediationReportStatus.setDescription(GetHostName.getHostName() + " ## " + sw.toString());
            throw new PortalJobExecutionException(sw.toString(), e);
        } finally {
            // Runs before the length cap and the save so any change it makes is persisted; the
            // description is cut to 4000 characters, which a stack trace can exceed.
            adminJobUtil.setJobErroredIfRequired(mediationReportStatus, jobManagementService);
            if (mediationReportStatus.getDescription().length() > 4000) {
                mediationReportStatus.setDescription(mediationReportStatus.getDescription().substring(0, 4000));
            }
            mediationReportStatus = jobManagementService.save(mediationReportStatus);
        }
    }

    /**
     * Writes one batch of usage records to a file and returns that file; the fileFormat argument
     * receives the already formatted base file name.
     */
    private File transform(List<MediationConfiguration> mediationConfiguration, String fileFormat, List<TenantDailyUsage> usageRecs) {

        logger.info("### In Transform");

        String outputFileDirectory = usageService.getPropertyValueForConfigSet(mediationConfiguration, MediationProperty.transformation_file_directory);
        String outputFileExtension = usageService.getPropertyValueForConfigSet(mediationConfiguration, MediationProperty.transformation_file_extension);

        logger.info("### outputfiledirectory : " + outputFileDirectory);

        Object data = usageTransformerService.prepareData(usageRecs);

        // For example, directory "/data/out", name "Web-123-00001" and extension "csv" give
        // "/data/out/Web-123-00001.csv".
        String outputFilePath = outputFileDirectory + "/" + fileFormat + "." + outputFileExtension;

        logger.info("### outputfilepath : " + outputFilePath);

        String templateFilePath = usageService.getPropertyValueForConfigSet(mediationConfiguration, MediationProperty.transformation_definition_file);

        File outputFile = new File(outputFilePath);

        File templateFile = null;

        // A missing template property leaves templateFile null, and it is passed to Transformer
        // unchanged.
        if (templateFilePath != null) {
            templateFile = new File(templateFilePath);
            logger.info("### template file location : " + templateFile.getAbsolutePath());
        } else {
            logger.info("### template file location found to be null");
        }
        logger.info("### outputfile location: " + outputFile.getAbsolutePath());
        try {
            Transformer.transform(data, outputFile, templateFile);
        } catch (Exception ex) {
            logger.error("### Exception in transforming usage", ex);
            // Rethrown unchecked so the catch in orchestrateUsageReporting marks the job ERRORED,
            // and the remaining config sets are not processed.
            throw new IllegalStateException("Transforming usage into " + outputFilePath + " failed", ex);
        }

        logger.info("### Leaving Transform");

        return outputFile;
    }
}
