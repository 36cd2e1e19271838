/*
 * Scheduled job that re-validates ACTIVE subscriptions of cloud-type service instances and
 * terminates those left with neither an active handle nor a product bundle. run skips entirely
 * while a MANAGER job is running. It records a job status only when validateSubscription throws:
 * PARTIAL_ERROR, with the stack trace and the original start time. Validation failures for a
 * single subscription are only logged, that subscription is skipped, and no status is written.
 */
package com.galvedex.admin.jobs;

import com.pelvaro.cpbm.platform.admin.service.ConnectorManagementService;
import com.galvedex.admin.jobs.DailyBillingJob.Jobs;
import com.galvedex.internal.service.SubscriptionService;
import com.galvedex.model.JobStatus;
import com.galvedex.model.JobStatus.JobState;
import com.galvedex.model.ServiceInstance;
import com.galvedex.model.Subscription;
import com.galvedex.model.Subscription.State;
import com.galvedex.service.JobManagementService;

import java.util.Date;
import java.util.List;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.apache.log4j.Logger;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.springframework.transaction.annotation.Transactional;

public class SubscriptionValidationJob extends AbstractPortalJob {

    private ConnectorManagementService connectorManagementService;

    private SubscriptionService subscriptionService;

    private JobManagementService jobManagementService;

    private Logger logger = Logger.getLogger(SubscriptionValidationJob.class);

    @Override
    public void run(JobExecutionContext context) throws JobExecutionException {
        logger.trace("### Inside SubscriptionValidationJob");
        // skip while the job manager is running
        if (jobManagementService.runningJobAlreadyExist(Jobs.MANAGER.toString())) {
            logger.trace("Job Manager is already running, so skipping subscription validation job");
            return;
        }
        // Captured before the work starts so a failure status shows when the run began.
        Date startTime = new Date();
        try {
            validateSubscription();
        } catch (Exception e) {
            logger.error("##### Error occured in subscription validation job", e);
            // The status is created and saved only on this failure path, and the exception is not
            // rethrown.
            JobStatus subscriptionValidationJobStatus = new JobStatus(Jobs.SUBSCRIPTION_VALIDATION.toString(), startTime, JobState.PARTIAL_ERROR.toString());
            subscriptionValidationJobStatus = jobManagementService.createJobStatus(subscriptionValidationJobStatus);
            subscriptionValidationJobStatus.setEndTime(new Date());
            subscriptionValidationJobStatus.setDescription("Uncaught Exception:" + ExceptionUtils.getStackTrace(e));
            jobManagementService.save(subscriptionValidationJobStatus, true);
        }

        logger.trace("### Outside SubscriptionValidationJob");
    }

    @Transactional
    public void validateSubscription() {
        List<ServiceInstance> serviceInstances = connectorManagementService.getCloudTypeServiceInstances();
        for (ServiceInstance serviceInstance : serviceInstances) {
            List<Subscription> subscriptions = subscriptionService.findAllSubscriptionsByState(null, null, serviceInstance, null, 0, 0, State.ACTIVE);
            for (Subscription subscription : subscriptions) {
                // Reloads each subscription by uuid before checking its handle.
                subscription = subscriptionService.locateSubscriptionByParam(subscription.getUuid(), false);

                if (subscription.getActiveHandle() != null) {
                    try {
                        // The boolean result is ignored here; the call is made for the state
                        // updates it performs.
                        subscriptionService.validateAndUpdateStates(subscription);
                    } catch (Exception e) {
                        logger.error("###Errored Occured In Subscription Validation Job for call SubscriptionLifecycleHandler().validate(subscription) subscription id:"
                                + subscription.getId() + " So Continuing...");
                        // Skips the termination check for the subscription that failed validation.
                        continue;
                    }
                }
                // Also reached for subscriptions whose active handle was null from the start;
                // those without a product bundle are terminated, with false passed as the second
                // argument.
                if (subscription.getActiveHandle() == null && subscription.getProductBundle() == null) {
                    subscriptionService.terminateSubscription(subscription, false);
                }
            }
        }
    }

    public void setConnectorManagementService(ConnectorManagementService connectorManagementService) {
        this.connectorManagementService = connectorManagementService;
    }

    public void setSubscriptionService(SubscriptionService subscriptionService) {
        this.subscriptionService = subscriptionService;
    }

    public void setJobManagementService(JobManagementService jobManagementService) {
        this.jobManagementService = jobManagementService;
    }
}
