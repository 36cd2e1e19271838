/*
 * Finishes every RUNNING workflow within one Spring transaction. It loads the workflows with an
 * HQL query, applies the work of each linked business transaction, and marks the transaction
 * SUCCESS and the workflow COMPLETED, or ERROR and FAILURE when a runtime exception occurs.
 * Nothing is saved explicitly; the changes are made on entities the session manages and are
 * written when the transaction commits.
 */
package com.pelvaro.cpbm.workflow.engine;

import com.pelvaro.cpbm.core.workflow.model.BusinessTransaction;
import com.pelvaro.cpbm.core.workflow.model.PaymentInfoChangeTransaction;
import com.pelvaro.cpbm.workflow.model.Workflow;

import java.util.List;

import org.apache.log4j.Logger;
import org.hibernate.SessionFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.annotation.Transactional;

@Transactional
public class WorkflowEngine {

    private final Logger logger = Logger.getLogger(WorkflowEngine.class);

    @Autowired
    private SessionFactory sessionFactory;

    @SuppressWarnings("unchecked")
    public void run() {
        List<Workflow> workflows = sessionFactory.getCurrentSession().createQuery("from Workflow where state = :s")
                .setParameter("s", Workflow.State.RUNNING).list();
        for (Workflow workflow : workflows) {
            BusinessTransaction bt = workflow.getBusinessTransaction();
            try {
                if (bt instanceof PaymentInfoChangeTransaction) {
                    PaymentInfoChangeTransaction change = (PaymentInfoChangeTransaction) bt;
                    // Only a payment info change has work here; any other transaction type goes
                    // straight to SUCCESS.
                    change.getTenant().setPaymentInfo(change.getPaymentInfo());
                }
                bt.setState(BusinessTransaction.State.SUCCESS);
                workflow.setState(Workflow.State.COMPLETED);
            } catch (RuntimeException e) {
                logger.error("Workflow " + workflow.getId() + " failed", e);
                bt.setState(BusinessTransaction.State.ERROR);
                workflow.setState(Workflow.State.FAILURE);
            }
        }
    }
}
