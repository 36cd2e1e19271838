/*
 * Event payload naming a subscription by id, set through the constructor or the setter; the
 * no-argument constructor leaves it null.
 */
package com.galvedex.event;

public class SubscriptionActivation extends EventPayload {

    private Long subscriptionId;

    public SubscriptionActivation() {
    }

    public SubscriptionActivation(Long subscriptionId) {
        this.subscriptionId = subscriptionId;
    }

    public Long getSubscriptionId() {
        return subscriptionId;
    }

    public void setSubscriptionId(Long subscriptionId) {
        this.subscriptionId = subscriptionId;
    }
}
