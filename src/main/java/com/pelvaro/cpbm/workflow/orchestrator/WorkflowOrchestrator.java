/*
 * Starts a workflow for a business transaction within one Spring transaction: it attaches the
 * transaction to the session, marks it RUNNING and saves a new RUNNING Workflow that points at it,
 * which WorkflowEngine.run later finishes.
 */
package com.pelvaro.cpbm.workflow.orchestrator;

import com.pelvaro.cpbm.core.workflow.model.BusinessTransaction;
import com.pelvaro.cpbm.workflow.model.Workflow;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.annotation.Transactional;

@Transactional
public class WorkflowOrchestrator {

    @Autowired
    private SessionFactory sessionFactory;

    public void start(BusinessTransaction transaction) {
        Session session = sessionFactory.getCurrentSession();
        // merge returns the copy the session manages, which may not be the argument; state is set
        // on that copy so the change is stored, and the caller's object keeps its old state.
        BusinessTransaction bt = (BusinessTransaction) session.merge(transaction);
        bt.setState(BusinessTransaction.State.RUNNING);
        Workflow workflow = new Workflow();
        workflow.setBusinessTransaction(bt);
        workflow.setState(Workflow.State.RUNNING);
        session.save(workflow);
    }
}
