/*
 * Event payload that names a business transaction only by its Long id and carries no other
 * transaction data.
 */
package com.pelvaro.cpbm.core.workflow.event;

import com.galvedex.event.EventPayload;

public class TriggerTransaction extends EventPayload {

    private Long businessTransactionId;

    public Long getBusinessTransactionId() {
        return businessTransactionId;
    }

    public void setBusinessTransactionId(Long businessTransactionId) {
        this.businessTransactionId = businessTransactionId;
    }
}
