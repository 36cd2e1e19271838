/*
 * Business transaction that records a payment info change for one tenant: the value before the
 * change and the new value, which WorkflowEngine copies onto the tenant.
 */
package com.pelvaro.cpbm.core.workflow.model;

import com.galvedex.model.Tenant;

import javax.persistence.Entity;
import javax.persistence.ManyToOne;

@Entity
public class PaymentInfoChangeTransaction extends BusinessTransaction {
    private static final long serialVersionUID = 1L;
    /**
     * Many transactions can reference the same tenant.
     */
    @ManyToOne
    private Tenant tenant;
    /**
     * Kept next to the new value; WorkflowEngine writes only paymentInfo to the tenant.
     */
    private String paymentInfoInitial;
    private String paymentInfo;

    public Tenant getTenant() {
        return tenant;
    }

    public void setTenant(Tenant tenant) {
        this.tenant = tenant;
    }

    public String getPaymentInfoInitial() {
        return paymentInfoInitial;
    }

    public void setPaymentInfoInitial(String paymentInfoInitial) {
        this.paymentInfoInitial = paymentInfoInitial;
    }

    public String getPaymentInfo() {
        return paymentInfo;
    }

    public void setPaymentInfo(String paymentInfo) {
        this.paymentInfo = paymentInfo;
    }
}
