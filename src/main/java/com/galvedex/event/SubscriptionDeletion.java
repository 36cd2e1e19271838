/*
 * Event payload holding the Subscription object itself rather than its id, stored by reference.
 */
package com.galvedex.event;

import com.galvedex.model.Subscription;

public class SubscriptionDeletion extends EventPayload {

    private Subscription subscription;

    public Subscription getSubscription() {
        return subscription;
    }

    public void setSubscription(Subscription subscription) {
        this.subscription = subscription;
    }
}
