/*
 * Persists a subscription: a tenant's or user's use of a product bundle on a service instance,
 * with a lifecycle state and an optional resource handle. The handle is owned one-to-one and every
 * persistence operation cascades to it. getActiveHandle combines the handle's own state with its
 * presence to decide whether a live handle exists.
 */
package com.galvedex.model;

import java.io.Serializable;
import java.util.Date;
import java.util.UUID;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.OneToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

@Entity
@Table(name = "subscriptions")
public class Subscription implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Separate from SubscriptionHandle.State; a subscription can be CANCELED, a state the handle
     * has no value for.
     */
    public enum State { NEW, ACTIVE, CANCELED, TERMINATED }

    @Id
    @GeneratedValue
    private Long id;
    private String uuid = UUID.randomUUID().toString();
    /**
     * Stored by constant name rather than by position. Reordering the constants is harmless, but
     * renaming one leaves stored rows that no longer map to any constant.
     */
    @Enumerated(EnumType.STRING)
    private State state;
    @ManyToOne
    private Tenant tenant;
    @ManyToOne
    private User user;
    @ManyToOne
    private ServiceInstance serviceInstance;
    @ManyToOne
    private ProductBundle productBundle;
    /**
     * Cascade ALL: saving, merging or deleting a subscription does the same to its handle, so the
     * handle's lifetime follows the subscription's.
     */
    @OneToOne(cascade = CascadeType.ALL)
    private SubscriptionHandle handle;
    @ManyToOne
    private ServiceResourceType resourceType;
    /**
     * Stays null until something sets it; this class never fills it in by itself.
     */
    @Temporal(TemporalType.TIMESTAMP)
    private Date activationDate;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public State getState() {
        return state;
    }

    public void setState(State state) {
        this.state = state;
    }

    public Tenant getTenant() {
        return tenant;
    }

    public void setTenant(Tenant tenant) {
        this.tenant = tenant;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public ServiceInstance getServiceInstance() {
        return serviceInstance;
    }

    public void setServiceInstance(ServiceInstance serviceInstance) {
        this.serviceInstance = serviceInstance;
    }

    public ProductBundle getProductBundle() {
        return productBundle;
    }

    public void setProductBundle(ProductBundle productBundle) {
        this.productBundle = productBundle;
    }

    public SubscriptionHandle getHandle() {
        return handle;
    }

    public void setHandle(SubscriptionHandle handle) {
        this.handle = handle;
    }

    public ServiceResourceType getResourceType() {
        return resourceType;
    }

    public void setResourceType(ServiceResourceType resourceType) {
        this.resourceType = resourceType;
    }

    public Date getActivationDate() {
        return activationDate;
    }

    public void setActivationDate(Date activationDate) {
        this.activationDate = activationDate;
    }

    /**
     * Returns null both when no handle is present and when the handle is TERMINATED. A NEW or an
     * ACTIVE handle is returned as it is. A handle with a null state is also returned, because
     * null is not equal to TERMINATED.
     */
    public SubscriptionHandle getActiveHandle() {
        return handle == null || handle.getState() == SubscriptionHandle.State.TERMINATED ? null : handle;
    }
}
