/*
 * Base class for scheduled portal jobs. execute authenticates the thread as the portal system user
 * and then calls the subclass's run. processJobItem runs one unit of work and manages the shared
 * event queue around it. The user service and queue arrive by setter injection and must be set
 * before execute or processJobItem is used.
 */
package com.galvedex.admin.jobs;

import com.galvedex.admin.jobs.exception.PortalJobExecutionException;
import com.galvedex.event.listeners.EventQueue;
import com.galvedex.model.User;
import com.galvedex.service.UserService;

import org.apache.log4j.Logger;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;

public abstract class AbstractPortalJob implements com.galvedex.admin.jobs.PortalJob {
    private Logger        logger = Logger.getLogger(AbstractPortalJob.class);

    /**
     * Protected so subclasses can use the queue; processJobItem clears and flushes it.
     */
    protected EventQueue  queue;

    private UserService   userService;

    /**
     * @param userService
     *            the userService to set
     */
    public void setUserService(UserService userService) {
        this.userService = userService;
    }

    /**
     * @param queue
     *            the queue to set
     */
    public void setQueue(EventQueue queue) {
        this.queue = queue;
    }

    /**
     * Quartz entry point; the authentication is set before run so all work done in run sees the
     * system user.
     */
    public void execute(JobExecutionContext context) throws JobExecutionException {
        User user = userService.getSystemUser(UserService.Handle.PORTAL);
        Authentication authentication = new UsernamePasswordAuthenticationToken(user, null, user.getAuthorities());
        SecurityContextHolder.getContext().setAuthentication(authentication);

        run(context);
    }

    public <T> Object processJobItem(JobItem<T> jobItem) throws PortalJobExecutionException {
        Object object = null;
        try {
            object = jobItem.process();
        } catch (PortalJobExecutionException e) {
            logger.error("Got Exception while processing a job item so clearing events context..", e);
            // On a job-item failure the queue is cleared before the finally block flushes it, and
            // the same exception is rethrown.
            queue.clear();
            throw e;
        } finally {
            // Runs on every path; runtime exceptions other than PortalJobExecutionException skip
            // the clear and go straight to this flush.
            queue.flush();
        }
        return object;
    }
}
