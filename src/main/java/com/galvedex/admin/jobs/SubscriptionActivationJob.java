/*
 * Scheduled job that activates NEW subscriptions of cloud-type service instances once validation
 * passes and their handle is ACTIVE. It also cancels subscriptions that have neither an active
 * handle nor a product bundle. run records a RUNNING status, stops early if another instance is
 * running, then calls validateNewSubscriptions. A status that ends COMPLETED is deleted, so only
 * runs that did not complete keep a status record. Each subscription's pending work is flushed
 * through queue on its own, and for a failing subscription it is cleared and the subscription is
 * skipped.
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
import com.galvedex.model.SubscriptionHandle;
import com.galvedex.service.JobManagementService;

import java.util.Date;
import java.util.List;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.apache.log4j.Logger;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.springframework.transaction.annotation.Transactional;

public class SubscriptionActivationJob extends AbstractPortalJob {

    private ConnectorManagementService connectorManagementService;

    private SubscriptionService subscriptionService;

    private JobManagementService jobManagementService;

    private Logger logger = Logger.getLogger(SubscriptionActivationJob.class);

    @Override
    public void run(JobExecutionContext context) throws JobExecutionException {
        logger.debug("### Inside SubscriptionActivationJob");

        JobStatus jobStatus = new JobStatus(Jobs.SUBSCRIPTION_ACTIVATION.toString(), new Date(), JobState.RUNNING.toString());
        // The status is created before the duplicate check because that check is made against it.
        jobStatus = jobManagementService.createJobStatus(jobStatus);

        try {
            if (jobManagementService.isSameInstanceOfJobRunning(jobStatus)) {
                logger.debug("#### Stopping subscription activatoin job as another instance of the same job is already running");
                // Marked COMPLETED so that the finally block deletes this status instead of
                // keeping it.
                jobStatus.setState(JobState.COMPLETED.name());
                return;
            }
            validateNewSubscriptions();
            jobStatus.setEndTime(new Date());
            jobStatus.setState(JobState.COMPLETED.toString());
        } catch (Exception e) {
            logger.error("##### Error occured in subscription activatoin job", e);
            jobStatus.setState(JobState.ERRORED.toString());
            jobStatus.setEndTime(new Date());
            jobStatus.setDescription("Uncaught Exception:" + ExceptionUtils.getStackTrace(e));
            // Saved here with true, then saved again in the finally block with false because the
            // state is no longer COMPLETED.
            jobManagementService.save(jobStatus, true);
        } finally {
            logger.trace("###### Out subscription activation job ... " + jobStatus.getState());
            if (!jobStatus.getState().equalsIgnoreCase(JobState.COMPLETED.name())) {
                jobStatus = jobManagementService.save(jobStatus, false);
            } else {
                jobManagementService.deleteJobStatus(jobStatus);
            }
        }

        logger.debug("### Outside SubscriptionActivationJob");

    }

    @Transactional
    public void validateNewSubscriptions() {
        List<ServiceInstance> serviceInstances = connectorManagementService.getCloudTypeServiceInstances();
        for (ServiceInstance serviceInstance : serviceInstances) {
            List<Subscription> subscriptions = subscriptionService.findAllSubscriptionsByState(null, null, serviceInstance, null, 0, 0, State.NEW);
            for (Subscription subscription : subscriptions) {
                // Reloads each subscription by uuid, so the checks below use the located object
                // rather than the listed one.
                subscription = subscriptionService.locateSubscriptionByParam(subscription.getUuid(), false);
                if (subscription.getActiveHandle() != null && subscription.getState().equals(State.NEW)) {
                    try {
                        boolean isValid = subscriptionService.validateAndUpdateStates(subscription);
                        // Activation needs all three conditions: validation passed, the state is
                        // still NEW after validation, and the handle is ACTIVE; otherwise the
                        // subscription stays NEW for a later run.
                        if (isValid && subscription.getState().equals(State.NEW)
                                && subscription.getHandle().getState().equals(SubscriptionHandle.State.ACTIVE)) {
                            subscription.setState(State.ACTIVE);
                            subscription.setActivationDate(new Date());
                            subscriptionService.handleSubscriptionActivation(subscription);
                            subscriptionService.updateSubscription(subscription);
                        }
                        // Flushed for each subscription so that clear in the catch discards only
                        // the failing subscription's pending work.
                        queue.flush();
                    } catch (Exception e) {
                        logger.error("###Errored Occured In Subscription Activation Job for call SubscriptionLifecycleHandler().validate(subscription) subscription id:"
                                + subscription.getId() + " So Continuing...");
                        queue.clear();
                        // Skips the cancel check below for the subscription that failed.
                        continue;
                    }
                }
                // Also reached for subscriptions that were not validated above, cancelling any
                // with no active handle and no product bundle.
                if (subscription.getActiveHandle() == null && subscription.getProductBundle() == null) {
                    subscriptionService.cancelSubscription(subscription);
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
