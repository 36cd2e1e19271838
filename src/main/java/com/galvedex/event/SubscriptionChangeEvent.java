/*
 * Event payload carrying two subscription ids, the old one and the new one, as nullable Long
 * values set through setters.
 */
package com.galvedex.event;

public class SubscriptionChangeEvent extends EventPayload {

    private Long oldSubscriptionId;
    private Long newSubscriptionId;

    public Long getOldSubscriptionId() {
        return oldSubscriptionId;
    }

    public void setOldSubscriptionId(Long oldSubscriptionId) {
        this.oldSubscriptionId = oldSubscriptionId;
    }

    public Long getNewSubscriptionId() {
        return newSubscriptionId;
    }

    public void setNewSubscriptionId(Long newSubscriptionId) {
        this.newSubscriptionId = newSubscriptionId;
    }
}
