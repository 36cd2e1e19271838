/*
 * Event payload naming a subscription by id, together with a primitive updateResource flag that is
 * false unless the sender sets it.
 */
package com.galvedex.event;

public class ProvisionResourceFailedEvent extends EventPayload {

    private Long subscriptionId;
    private boolean updateResource;

    public Long getSubscriptionId() {
        return subscriptionId;
    }

    public void setSubscriptionId(Long subscriptionId) {
        this.subscriptionId = subscriptionId;
    }

    public boolean isUpdateResource() {
        return updateResource;
    }

    public void setUpdateResource(boolean updateResource) {
        this.updateResource = updateResource;
    }
}
