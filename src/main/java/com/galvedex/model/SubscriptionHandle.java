/*
 * Entity holding the resource handle and resource name that a subscription owns, together with the
 * handle's own lifecycle state.
 */
package com.galvedex.model;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "subscription_handles")
public class SubscriptionHandle implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Has no CANCELED value, unlike Subscription.State. Subscription.getActiveHandle treats only
     * TERMINATED as not active.
     */
    public enum State { NEW, ACTIVE, TERMINATED }

    @Id
    @GeneratedValue
    private Long id;
    private String resourceHandle;
    private String resourceName;
    /**
     * Stored by name, so renaming a constant breaks rows that are already stored, while reordering
     * does not.
     */
    @Enumerated(EnumType.STRING)
    private State state;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getResourceHandle() {
        return resourceHandle;
    }

    public void setResourceHandle(String resourceHandle) {
        this.resourceHandle = resourceHandle;
    }

    public String getResourceName() {
        return resourceName;
    }

    public void setResourceName(String resourceName) {
        this.resourceName = resourceName;
    }

    public State getState() {
        return state;
    }

    public void setState(State state) {
        this.state = state;
    }
}
