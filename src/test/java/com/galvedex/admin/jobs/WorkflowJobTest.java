/*
 * Checks that a payment-info change triggered by a message gets a RUNNING workflow. It then checks
 * that a workflowJob run completes the workflow and writes the new payment info to the tenant.
 */
package com.galvedex.admin.jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.galvedex.admin.AdminServerTestBase;
import com.galvedex.model.Tenant;
import com.pelvaro.cpbm.core.workflow.event.TriggerTransaction;
import com.pelvaro.cpbm.core.workflow.model.BusinessTransaction.State;
import com.pelvaro.cpbm.core.workflow.model.PaymentInfoChangeTransaction;
import com.pelvaro.cpbm.workflow.model.Workflow;

import java.util.List;

import org.junit.Test;

public class WorkflowJobTest extends AdminServerTestBase {

    @Test
    public void triggeredPaymentInfoChangeIsCompletedByTheJob() throws Exception {
        Tenant tenant = new Tenant();
        tenant.setAccountId("wf" + System.nanoTime());
        tenant.setState(Tenant.State.NEW);
        PaymentInfoChangeTransaction change = new PaymentInfoChangeTransaction();
        change.setTenant(tenant);
        change.setPaymentInfo("card-4242");
        change.setState(State.NEW);
        persist(tenant, change);
        TriggerTransaction trigger = new TriggerTransaction();
        trigger.setBusinessTransactionId(change.getId());
        send(trigger);
        // Polls up to 200 times at 100 ms, about 20 s, for the workflow row the trigger message
        // creates. If none appears, get(0) below throws instead of the assertion failing.
        for (int i = 0; i < 200 && states(change).isEmpty(); i++) {
            Thread.sleep(100);
        }
        assertArrayEquals(new Object[] { Workflow.State.RUNNING, State.RUNNING }, states(change).get(0));

        runJob("workflowJob");

        assertArrayEquals(new Object[] { Workflow.State.COMPLETED, State.SUCCESS }, states(change).get(0));
        assertEquals("card-4242", query("select paymentInfo from Tenant where id = ?", tenant.getId()).get(0));
    }

    /**
     * One [workflow state, transaction state] pair per workflow of the transaction; the list is
     * empty until a workflow exists.
     */
    private List<Object[]> states(PaymentInfoChangeTransaction bt) {
        return query("select state, businessTransaction.state from Workflow where businessTransaction.id = ?", bt.getId());
    }
}
