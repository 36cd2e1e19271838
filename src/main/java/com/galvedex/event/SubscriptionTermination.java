/*
 * Event payload naming a subscription by its numeric id, which stays null until set.
 */
package com.galvedex.event;

public class SubscriptionTermination extends EventPayload {

    private Long subscriptionId;

    public Long getSubscriptionId() {
        return subscriptionId;
    }

    public void setSubscriptionId(Long subscriptionId) {
        this.subscriptionId = subscriptionId;
    }
}
