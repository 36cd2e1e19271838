/*
 * Quartz job that runs the workflow engine once on each trigger, wrapped as a single job item. As
 * a StatefulJob, Quartz does not run two executions of the same job detail at the same time.
 */
package com.galvedex.admin.jobs;

import com.pelvaro.cpbm.workflow.engine.WorkflowEngine;
import com.pelvaro.cpbm.workflow.model.Workflow;
import com.galvedex.admin.jobs.exception.PortalJobExecutionException;

import org.apache.log4j.Logger;
import org.quartz.JobExecutionContext;
import org.quartz.StatefulJob;
import org.springframework.stereotype.Component;

@Component
public class WorkflowJob extends AbstractPortalJob implements StatefulJob {

    /** logger. */
    private Logger logger = Logger.getLogger(WorkflowJob.class);

    /**
     * Must be injected through the setter before the job runs.
     */
    private WorkflowEngine workflowEngine;

    public void setWorkflowEngine(WorkflowEngine workflowEngine) {
        this.workflowEngine = workflowEngine;
    }

    @Override
    public void run(JobExecutionContext context) {
        logger.trace("### Inside workflowEngineJob");
        // Exceptions are logged and not rethrown, so the scheduler sees the run as finished
        // normally.
        try {
            processJobItems();
        } catch (Exception ex) {
            logger.error("##### Error occured in workflowEngineJob ", ex);
        }
        logger.trace("### Outside workflowEngineJob");
    }

    /**
     * Runs the workflow engine as a job item.
     * 
     * @throws PortalJobExecutionException
     *             when there is an error executing it.
     */
    public void processJobItems() throws PortalJobExecutionException {

        // The engine's work is wrapped in a job item so it goes through the inherited
        // processJobItem handling.
        processJobItem(new JobItem<Workflow>() {
            @Override
            public Object process() throws PortalJobExecutionException {
                workflowEngine.run();
                return null;
            }
        });
    }

}
