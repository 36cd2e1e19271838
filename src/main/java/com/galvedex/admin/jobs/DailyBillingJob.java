/*
 * Runs a daily usage-then-billing pass when Quartz fires it: run hands runBillingJob to
 * processJobItem inside a JobItem, and runBillingJob records a MANAGER job status, waits for any
 * event-processing job to finish, and stops if another instance of itself is running. It then
 * drains usage batches for each cloud service instance whose collector is not tenant based, and
 * pages through tenants. For each tenant it drains usage for tenant-based collectors, then runs
 * account statements, payment and post payment. Both phases share one collector cache keyed by
 * instance UUID and one StringWriter of stack traces, which decides the final status saved in the
 * finally block.
 */
package com.galvedex.admin.jobs;

import com.pelvaro.cpbm.platform.admin.service.ConnectorManagementService;
import com.pelvaro.cpbm.platform.model.UsageData;
import com.pelvaro.cpbm.platform.model.UsageResultSet;
import com.pelvaro.cpbm.platform.spi.CloudConnector;
import com.pelvaro.cpbm.platform.spi.TenantBasedUsageCollector;
import com.pelvaro.cpbm.platform.spi.UsageCollector;
import com.galvedex.admin.jobs.exception.PortalJobExecutionException;
import com.galvedex.billing.job.service.AccountBillingProcess;
import com.galvedex.billing.job.service.UsageBatchProcess;
import com.galvedex.internal.service.UsageService;
import com.galvedex.model.JobStatus;
import com.galvedex.model.ServiceInstance;
import com.galvedex.model.ServiceInstanceUsageMarker;
import com.galvedex.model.Tenant;
import com.galvedex.portal.config.Configuration;
import com.galvedex.service.JobManagementService;
import com.galvedex.service.TenantService;
import com.galvedex.service.billing.BillingAdminService;
import com.galvedex.service.exceptions.JobException;
import com.galvedex.utils.BillingActivityWriter;
import com.galvedex.utils.DateUtils;
import com.galvedex.utils.GetHostName;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.springframework.stereotype.Component;

/**
 * Daily job that first processes usage for the cloud service instances and then runs the billing processing (account
 * statements, payment and post payment) for each tenant.
 */
@Component
public class DailyBillingJob extends AbstractPortalJob {

  /** Logger for this class. */
  private Logger logger = Logger.getLogger(DailyBillingJob.class);

  /**
   * Page size passed to tenantService.list; paging continues until a page comes back empty, so 120
   * tenants take four calls (50, 50, 20, then an empty page 4).
   */
  private static final int TENANTS_PER_PAGE = 50;

  /**
   * Each service instance, or instance and tenant pair, is run as preProcess, then
   * processUsageBatch until it returns null or an empty list, then postProcess.
   */
  private UsageBatchProcess usageBatchProcess;

  /**
   * Called once per billed tenant with the tenant's param, always in the order statements,
   * payment, post payment.
   */
  private AccountBillingProcess accountBillingProcess;

  /**
   * Read only once, for the enable flag checked at the start of runBillingJob.
   */
  private Configuration config;

  /**
   * Creates and saves the MANAGER status and is polled for a running CLOUDSERVICE_EVENT_PROCESSING
   * job.
   */
  private JobManagementService jobManagementService;

  /**
   * Supplies the tenant pages and each tenant's enabled service instances.
   */
  private TenantService tenantService;

  /**
   * Lists the cloud-type service instances for the first phase and resolves an instance UUID to
   * the CloudConnector whose collector gets cached.
   */
  private ConnectorManagementService connectorManagementService;

  /**
   * Built here rather than injected; used only to detect another running MANAGER instance.
   */
  private AdminJobUtil adminJobUtil = new AdminJobUtil();

  /**
   * Used only in the tenant phase, to decide from a marker's last update whether the billing date
   * overlaps today, which switches the action to inventory.
   */
  private BillingAdminService billingAdminService;

  /** Holds an instance of the usage service. */
  private UsageService usageService;

  /** Enum defining the jobs name. */
  public static enum Jobs {
    /** DailyBillingJob */
    MANAGER,
    /** Contract Augmentation Mediation Job */
    AUGMENTATION,
    /** Mediation Report Job */
    MEDIATION_REPORTS,
    /** Trial Expiry Report Job */
    TRIAL_EXPIRY,
    /** Daily Registration Report Job */
    DAILY_REGISTRATION_REPORT,
    /** Cloud Service Event Processing Job */
    CLOUDSERVICE_EVENT_PROCESSING,
    /** Subscription Validation Job */
    SUBSCRIPTION_VALIDATION,
    /** Workflow Job */
    WORKFLOW,
    /** Subscription Activation Job */
    SUBSCRIPTION_ACTIVATION
  };

  /**
   * setter for configuration object.
   * 
   * @param config
   *          The configuration to set
   */
  public final void setConfig(Configuration config) {
    this.config = config;
  }

  /**
   * setter for job management service.
   * 
   * @param jobManagementService
   *          the job management service to set
   */
  public final void setJobManagementService(JobManagementService jobManagementService) {
    this.jobManagementService = jobManagementService;
  }

  /**
   * setter for tenant service.
   * 
   * @param tenantService
   *          the tenant service to set
   */
  public final void setTenantService(TenantService tenantService) {
    this.tenantService = tenantService;
  }

  /**
   * @param connectorManagementService
   *          the connector management service to set
   */
  public void setConnectorManagementService(ConnectorManagementService connectorManagementService) {
    this.connectorManagementService = connectorManagementService;
  }

  /**
   * setter for account billing process.
   * 
   * @param accountBillingProcess
   *          The accountBillingProcess to set.
   */
  public void setAccountBillingProcess(AccountBillingProcess accountBillingProcess) {
    this.accountBillingProcess = accountBillingProcess;
  }

  /**
   * setter for usge batch process.
   * 
   * @param usageBatchProcess
   *          The usage batch process to set.
   */
  public void setUsageBatchProcess(UsageBatchProcess usageBatchProcess) {
    this.usageBatchProcess = usageBatchProcess;
  }

  /**
   * 
   * @return billingAdminService
   */

  public BillingAdminService getBillingAdminService() {
    return billingAdminService;
  }

  /**
   * 
   * @param billingAdminService to set
   */

  public void setBillingAdminService(BillingAdminService billingAdminService) {
    this.billingAdminService = billingAdminService;
  }

  /**
   * getter for usage service.
   * 
   * @return the usageService
   */
  public UsageService getUsageService() {
    return usageService;
  }

  /**
   * setter for the usage service.
   * 
   * @param usageService
   *          the usageService to set
   */
  public void setUsageService(UsageService usageService) {
    this.usageService = usageService;
  }

  /**
   * Returns the cached collector for the UUID, or resolves the connector and caches its collector;
   * containsKey means a null collector is cached too, so later lookups return null without asking
   * the connector again.
   */
  private UsageCollector getUsageCollector(Map<String, UsageCollector> cache, String serviceInstanceUUID)
      throws Exception {
    if (cache.containsKey(serviceInstanceUUID)) {
      return cache.get(serviceInstanceUUID);
    }
    CloudConnector cloudConnector = null;
    UsageCollector usageCollector = null;
    // A failure here leaves the cache untouched and reaches the caller, so a UUID that failed in
    // the usage phase is resolved again when a tenant lists it.
    try {
      cloudConnector = connectorManagementService.getServiceInstance(serviceInstanceUUID);
      usageCollector = cloudConnector.getUsageCollector();
    } catch (Exception e) {
      // Propagate the exception to caller
      throw e;
    }
    cache.put(serviceInstanceUUID, usageCollector);
    return usageCollector;
  }

  /** Runs the daily usage and billing processing. */
  public void runBillingJob() {
    logger.info("############## DailyBillingJob ##################");
    logger.debug("#### in run of DailyBillingJob");

    // When the flag is off the method returns before opening the activity writer or creating a
    // status, so nothing about this run is recorded.
    if (!config.getBooleanValue(Configuration.Names.com_pelvaro_cpbm_portal_jobs_enableJobManager)) {
      logger.warn("#### stopping daily job as the configuration value is false for run.job.manager");
      return;
    }

    // Paired with closeResource in the finally block below; every BillingActivityWriter.write in
    // between goes to this resource.
    BillingActivityWriter.openResource();
    // The RUNNING status is persisted before the wait and the duplicate check, so that check can
    // see it, and the returned object is the one mutated and saved at the end.
    JobStatus managerJobStatus = new JobStatus(Jobs.MANAGER.toString(), new Date(), JobStatus.JobState.RUNNING.toString());
    managerJobStatus = jobManagementService.createJobStatus(managerJobStatus);

    // Block the billing process till event processing complete
    while (jobManagementService.runningJobAlreadyExist(Jobs.CLOUDSERVICE_EVENT_PROCESSING.toString())) {
      try {
        Thread.sleep(1000L);
      } catch (InterruptedException e) {
        continue;
      }
    }

    try {
      // Returning here still runs the finally block, which sees state RUNNING and saves this
      // status as PARTIAL_ERROR with an "Uncaught Exception." prefix.
      if (adminJobUtil.isSameInstanceOfJobRunning(managerJobStatus, jobManagementService)) {
        logger.debug("#### Stopping DailyBillingJob because another instance of the same job is already running");
        return;
      }

      logger.debug("#### Getting list of service instances for usage processing");
      List<ServiceInstance> serviceInstancesList = connectorManagementService.getCloudTypeServiceInstances();
      // Keyed by UUID, so a UUID that appears twice in the list keeps only the later instance and
      // is processed once.
      Map<String, ServiceInstance> serviceInstanceObjectMap = new HashMap<String, ServiceInstance>();
      // Shared by both phases, so a connector resolved here is reused when a tenant lists the same
      // instance.
      Map<String, UsageCollector> serviceInstanceCollectorsMap = new HashMap<String, UsageCollector>();

      for (ServiceInstance serviceInstance : serviceInstancesList) {
        serviceInstanceObjectMap.put(serviceInstance.getUuid(), serviceInstance);
      }

      // Gets at most one entry, the whole accumulated stack-trace text, added after both phases.
      List<String> errorList = new ArrayList<String>();
      // Every caught exception prints its trace into this one writer; any nonblank content at the
      // end turns the job into PARTIAL_ERROR, and each write of sw.toString() repeats all traces
      // so far.
      StringWriter sw = new StringWriter();// Exception stack trace
      PrintWriter pw = new PrintWriter(sw);

      /**
       * Calculate usageEndTime as previous day midnight 11:59:59
       */
      String action;

      // Computed once so every instance and tenant is collected up to the same cutoff, the end of
      // the day before the run per the comment above.
      Date usageEndTime = DateUtils.getPreviousDayMaxTime(new Date());
      // Fixed to collect for the first phase; the tenant phase overwrites this same variable for
      // each tenant and instance pair.
      action = "collect";

      for (Map.Entry<String, ServiceInstance> serviceInstanceUUIDItem : serviceInstanceObjectMap.entrySet()) {
        logger.debug("#### Starting usage processing for service instance : " + serviceInstanceUUIDItem.getKey());
        List<UsageData> usageDataList = new ArrayList<UsageData>();
        UsageCollector collector = null;
        try {
          // A failed lookup adds its trace to sw and skips only this instance, so the run goes on
          // but ends PARTIAL_ERROR.
          collector = getUsageCollector(serviceInstanceCollectorsMap, serviceInstanceUUIDItem.getKey());
        } catch (Exception e) {
          logger.error("Unexpected error occured in getting cloudConnector from instance " + serviceInstanceUUIDItem.getKey()
              + "\n" + e + "\n moving to next instance usage processing");
          e.printStackTrace(pw);
          BillingActivityWriter.write("Unexpected error occured in getting cloudConnector from instance "
              + serviceInstanceUUIDItem.getKey() + "\n" + sw.toString() + "\n moving to next instance usage processing");
          continue;
        }
        // The first phase handles only collectors that are not tenant based; tenant-based ones
        // wait for the tenant loop, and a null collector is skipped in both phases without any
        // log.
        if (collector != null && !(collector instanceof TenantBasedUsageCollector)) {
          logger.trace("Successfully obtained usage collector for this instance. "
              + "Starting usage processing batchwise");
          // A marker with no tenant tracks collection progress for the whole instance; the same
          // object goes to every batch call, so processUsageBatch can move it forward between
          // batches.
          ServiceInstanceUsageMarker marker = usageService.getMarker(serviceInstanceUUIDItem.getValue(), null);
          // Create new marker if none exists
          if (marker == null) {
            marker = new ServiceInstanceUsageMarker();
            marker.setServiceInstance(serviceInstanceUUIDItem.getValue());
          }
          // postProcess is reached even after a failing batch, because the catch blocks break out
          // of the loop instead of leaving the method.
          usageBatchProcess.preProcess();
          int batchCounter = 0;
          // Runs while the latest batch returned a non-empty list; for batches of 100, 100 and 0
          // records there are three calls and batchCounter ends at 3.
          do {
            try {
              logger.debug("Starting usage processing for new usage batch");
              UsageResultSet usageResultSet = usageBatchProcess.processUsageBatch(collector, null, marker, usageEndTime,
                  serviceInstanceUUIDItem.getKey(), action);
              batchCounter++;
              if (usageResultSet == null) {
                break;
              }
              usageDataList = usageResultSet.getUsageDataList();
            } catch (JobException e) {
              logger.error("#### Exception in daily usage processing for instance : " + serviceInstanceUUIDItem.getKey(), e);
              e.printStackTrace(pw);
              BillingActivityWriter.write("#### Exception in daily usage processing for instance : "
                  + serviceInstanceUUIDItem.getKey() + "\nAnd the exception is: " + e.getMessage());
              break;
            } catch (Exception e) {
              logger.error("### Unexpected exception in daily usage processing for instance : "
                  + serviceInstanceUUIDItem.getKey(), e);
              e.printStackTrace(pw);
              BillingActivityWriter.write("#### Unexpected exception in daily usage processing for instance : "
                  + serviceInstanceUUIDItem.getKey() + "\nAnd the exception is: " + e.getMessage());
              break;
            }
            logger.debug("Completed usage processing for this batch");
          } while (usageDataList != null && usageDataList.size() > 0);

          /*
           * If number of batches processed is at most 1 and no usage data was collected, then it means that there were no
           * usg records to process. In that case, we just give out a warning.
           */
          if (batchCounter <= 1 && (usageDataList == null || usageDataList.size() == 0)) {
            // A first call returning null or an empty list leaves batchCounter at 1, and an
            // exception on the first call leaves it at 0 with an empty list, so both give WARNING;
            // each later warning overwrites the description, naming only the last instance.
            managerJobStatus.setState(JobStatus.JobState.WARNING.toString());
            managerJobStatus.setDescription("Warning: No usage records collected for service instance : "
                + serviceInstanceUUIDItem.getKey() + ".");
          }
          usageBatchProcess.postProcess();
          logger.debug("#### Completed usage processing for service instance : " + serviceInstanceUUIDItem.getKey());
        }
      }

      logger.info("#### Finished daily usage processing. Moving on to billing related processing");

      // Tenant pages are requested starting from 1.
      int tenantPage = 1;
      List<Tenant> tenants = null;
      int numOfTenantsErrored = 0;
      int tenantsProcessed = 0;// Total number of tenant processed
      do {
        tenants = tenantService.list(tenantPage, TENANTS_PER_PAGE, null, null, false, null, null, null, null, null, null,
            null, null /* get all statuses */);
        // Reassigned for every instance of every tenant; its value only matters right after each
        // lookup.
        UsageCollector collector = null;
        for (Tenant tenant : tenants) {
          logger.debug("starting processing for tenant : " + tenant);
          // The param is what identifies the tenant to the three account billing calls below.
          String tenantParam = tenant.getParam();

          // skip billing process for root tenant with accountId "00000000"

          if (tenant.getAccountId().equals("00000000")) {
            continue;
          }
          // skip billing process for tenants in NEW state
          if (tenant.getState().equals(Tenant.State.NEW)) {
            logger.debug("Skipping new tenant: " + tenant.getName() + "(" + tenant.getParam() + ")");
            continue;
          }

          // Only the tenant's enabled instances are scanned, deduplicated by UUID as in the first
          // phase.
          List<ServiceInstance> tenantServiceInstancesList = tenantService.getEnabledCSInstances(tenant);
          Map<String, ServiceInstance> tenantServiceInstanceObjectMap = new HashMap<String, ServiceInstance>();

          for (ServiceInstance serviceInstance : tenantServiceInstancesList) {
            tenantServiceInstanceObjectMap.put(serviceInstance.getUuid(), serviceInstance);
          }
          for (Map.Entry<String, ServiceInstance> serviceInstanceUUIDItem : tenantServiceInstanceObjectMap.entrySet()) {
            try {
              // Instances already resolved in the usage phase come from the cache, including those
              // whose collectors were skipped there for being tenant based.
              collector = getUsageCollector(serviceInstanceCollectorsMap, serviceInstanceUUIDItem.getKey());
            } catch (Exception e) {
              logger.error("Unexpected error occured in getting cloudConnector from instance " + serviceInstanceUUIDItem.getKey()
                  + "\n" + e + "\n moving to next instance usage processing");
              e.printStackTrace(pw);
              BillingActivityWriter.write("Unexpected error occured in getting cloudConnector from instance "
                  + serviceInstanceUUIDItem.getKey() + "\n" + sw.toString() + "\n moving to next instance usage processing");
              continue;
            }
            // Only tenant-based collectors are processed here, once per tenant that has the
            // instance enabled.
            if (collector != null && collector instanceof TenantBasedUsageCollector) {
              logger.trace("found tenant based collector for service instance with uuid " + serviceInstanceUUIDItem.getKey());
              List<UsageData> usagelist = new ArrayList<UsageData>();
              // Here the marker is per instance and tenant pair, so each tenant's progress on a
              // shared instance is kept apart.
              ServiceInstanceUsageMarker marker = usageService.getMarker(serviceInstanceUUIDItem.getValue(), tenant);
              // Create new marker if none exists
              if (marker == null) {
                marker = new ServiceInstanceUsageMarker();
                marker.setServiceInstance(serviceInstanceUUIDItem.getValue());
                marker.setTenant(tenant);
                // With no marker yet, the first pass for this pair is an inventory rather than a
                // collect.
                action = "inventory";
              } else {// If marker is there need to check whether we need to
                      // take inventory or collect usage
                if (billingAdminService.billingDateOverlapsToday(tenant, marker.getUpdatedAt())) {
                  action = "inventory";
                } else {
                  action = "collect";
                }
              }
              usageBatchProcess.preProcess();
              int batchCounter = 0;
              // Same batching as the first phase, but the tenant and the chosen action are passed
              // along to processUsageBatch.
              do {
                try {
                  logger.debug("Starting usage processing for new usage batch");
                  UsageResultSet usageResultSet = usageBatchProcess.processUsageBatch(collector, tenant, marker,
                      usageEndTime, serviceInstanceUUIDItem.getKey(), action);
                  batchCounter++;
                  if (usageResultSet == null) {
                    break;
                  }
                  usagelist = usageResultSet.getUsageDataList();
                } catch (JobException e) {
                  logger.error("#### Exception in daily usage processing for instance : " + serviceInstanceUUIDItem.getKey()
                      + " and tenant " + tenant.getName(), e);
                  e.printStackTrace(pw);
                  BillingActivityWriter.write("#### Exception in daily usage processing for instance : "
                      + serviceInstanceUUIDItem.getKey() + " and tenant " + tenant.getName() + "\nAnd the exception is: "
                      + e.getMessage());
                  break;
                } catch (Exception e) {
                  logger.error("### Unexpected exception in daily usage processing for instance : "
                      + serviceInstanceUUIDItem.getKey() + " and tenant " + tenant.getName(), e);
                  e.printStackTrace(pw);
                  BillingActivityWriter.write("#### Unexpected exception in daily usage processing for instance : "
                      + serviceInstanceUUIDItem.getKey() + " and tenant " + tenant.getName() + "\nAnd the exception is: "
                      + e.getMessage());
                  break;
                }
                logger.debug("Completed usage processing for this batch");
              } while (usagelist != null && usagelist.size() > 0);

              /*
               * If number of batches processed is at most 1 and no usage data was collected, then it means that there were no
               * usg records to process. In that case, we just give out a warning.
               */
              if (batchCounter <= 1 && (usagelist == null || usagelist.size() == 0)) {
                // The description names both instance and tenant and replaces any earlier warning
                // text.
                managerJobStatus.setState(JobStatus.JobState.WARNING.toString());
                managerJobStatus.setDescription("Warning: No usage records collected for service instance : "
                    + serviceInstanceUUIDItem.getKey() + " and tenant " + tenant.getName() + ".");
              }

              usageBatchProcess.postProcess();
              logger.debug("#### Completed usage processing for service instance : " + serviceInstanceUUIDItem.getKey());
            }
          }
          // Billing runs for the tenant even if its usage processing above failed; that failure
          // only shows up in sw.
          logger.debug("Starting billing processing for tenant : " + tenant.getName() + "(" + tenant.getParam() + ")");

          // Set by any failure below, so a tenant counts once in numOfTenantsErrored even when
          // payment and post payment both fail.
          boolean erroredOut = false;
          try {
            // A failure in statements skips payment and post payment for this tenant, and the
            // outer catches handle it.
            accountBillingProcess.processAccountStatements(tenantParam);

            try {
              // Payment failures are caught here so post payment still runs for the tenant.
              accountBillingProcess.processPayment(tenantParam);
            } catch (JobException e) {
              logger.error("#### Exception in daily job manager while processing tenant : " + tenant.getName() + "("
                  + tenant.getParam() + ")", e);
              // add error and update job Status to error
              e.printStackTrace(pw);
              BillingActivityWriter.write("#### Exception in daily job manager while processing tenant : " + tenant.getName()
                  + "(" + tenant.getParam() + ")" + "\nAnd the exception is: " + e.getMessage());
              erroredOut = true;
            } catch (Exception e) {
              logger.error("#### Unexpected Exception in daily job manager while processing tenant : " + tenant.getName() + "("
                  + tenant.getParam() + ")", e);
              // add error and update job Status to error
              e.printStackTrace(pw);
              BillingActivityWriter.write("#### Unexpected Exception in daily job manager while processing tenant : "
                  + tenant.getName() + "(" + tenant.getParam() + ")" + "\nAnd the exception is: " + e.getMessage());
              erroredOut = true;
            }
            accountBillingProcess.processPostPayment(tenantParam);
            // Counts tenants whose statements and post payment finished, which includes tenants
            // whose payment failed and were also counted as errored.
            tenantsProcessed++;
          } catch (JobException e) {
            logger.error("#### Exception in daily job manager while processing tenant : " + tenant.getName() + "("
                + tenant.getParam() + ")", e);
            // add error and update job Status to error
            e.printStackTrace(pw);
            BillingActivityWriter.write("#### Exception in daily job manager while processing tenant : " + tenant.getName() + "("
                + tenant.getParam() + ")" + "\nAnd the exception is: " + e.getMessage());
            erroredOut = true;
          } catch (Exception e) {
            logger.error("#### Unexpected Exception in daily job manager while processing tenant : " + tenant.getName() + "("
                + tenant.getParam() + ")", e);
            // add error and update job Status to error
            e.printStackTrace(pw);
            BillingActivityWriter.write("#### Unexpected Exception in daily job manager while processing tenant : "
                + tenant.getName() + "(" + tenant.getParam() + ")" + "\nAnd the exception is: " + e.getMessage());
            erroredOut = true;
          }

          if (erroredOut) {
            numOfTenantsErrored++;
          }
          logger.debug("Completed billing processing for tenant : " + tenant.getName() + "(" + tenant.getParam() + ")");
        }

        // Moves to the next page even after an all-skipped page; only an empty page ends the loop.
        tenantPage++;
      } while (tenants != null && tenants.size() > 0);
      logger.debug("#### Number of tenant errored out: " + numOfTenantsErrored);
      logger.debug("#### Number of tenant processed: " + tenantsProcessed);

      // The trim test keeps the job out of PARTIAL_ERROR when nothing but whitespace was written.
      if (!sw.toString().trim().equals("")) {
        errorList.add(sw.toString());
      }

      /*
       * Set job status after the whole usage processing and billing processing is done for all service instances and tenants
       */
      if (errorList != null && errorList.size() != 0) {
        BillingActivityWriter.write("#### Exception in daily Billing job : " + sw.toString());
        String errorDescription = errorList.toString();
        if (managerJobStatus.getState().equals(JobStatus.JobState.WARNING.toString())) {
          // An earlier usage warning is kept by prefixing it, e.g. the "Warning: No usage
          // records..." text followed by the bracketed list of traces.
          errorDescription = managerJobStatus.getDescription() + errorDescription;
        }
        managerJobStatus.setState(JobStatus.JobState.PARTIAL_ERROR.toString());
        managerJobStatus.setDescription(errorDescription);
      } else {
        // Reached only with no traces, so a WARNING from usage processing is replaced by COMPLETED
        // and the description becomes the host name.
        managerJobStatus.setState(JobStatus.JobState.COMPLETED.toString());
        managerJobStatus.setDescription(GetHostName.getHostName());
      }
      managerJobStatus.setEndTime(new Date());
    } finally {
      BillingActivityWriter.closeResource();
      // After the last steps of the try the state is COMPLETED or PARTIAL_ERROR, so RUNNING or
      // WARNING here means the try was left early by the duplicate-run return or by an exception
      // that then keeps propagating.
      if (managerJobStatus.getState().equals(JobStatus.JobState.RUNNING.toString())
          || managerJobStatus.getState().equals(JobStatus.JobState.WARNING.toString())) {
        managerJobStatus.setState(JobStatus.JobState.PARTIAL_ERROR.toString());
        managerJobStatus.setDescription("Uncaught Exception.\n" + managerJobStatus.getDescription());
        managerJobStatus.setEndTime(new Date());
      }
      // Saved on every path that entered the try; a disabled flag returns before the status
      // exists, and a failure during the wait loop leaves the created status unsaved.
      jobManagementService.save(managerJobStatus);
      logger.info("#### Exiting Daily Job");
    }

  }

  @Override
  public void run(JobExecutionContext context) throws JobExecutionException {
    try {
      // The anonymous item only calls runBillingJob and returns null, so processJobItem gets no
      // result from it.
      processJobItem(new JobItem<Tenant>() {
        @Override
        public Object process() {
          runBillingJob();
          return null;
        }
      });
    } catch (PortalJobExecutionException e) {
      throw new JobExecutionException(e);
    }
  }
}
