/*
 * Entity for a trial tied to a tenant. It has an expiry time, a state of ACTIVE, SUSPENDED or
 * TERMINATED, and a version field, so concurrent changes from different sessions fail instead of
 * silently overwriting each other.
 */
package com.galvedex.model;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Version;

@Entity
@Table(name = "trial_accounts")
public class TrialAccount implements Serializable {
    private static final long serialVersionUID = 1L;

    public enum State { ACTIVE, SUSPENDED, TERMINATED }

    @Id
    @GeneratedValue
    private Long id;
    @ManyToOne
    private Tenant tenant;
    /**
     * A full timestamp; this class does not compare it with the current time or change the state
     * when it passes.
     */
    @Temporal(TemporalType.TIMESTAMP)
    private Date expiryDate;
    @Enumerated(EnumType.STRING)
    private State state;
    /**
     * Managed only by Hibernate, since there is no accessor. A stale update fails with an
     * optimistic lock error.
     */
    @Version
    private Long version;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Tenant getTenant() {
        return tenant;
    }

    public void setTenant(Tenant tenant) {
        this.tenant = tenant;
    }

    public Date getExpiryDate() {
        return expiryDate;
    }

    public void setExpiryDate(Date expiryDate) {
        this.expiryDate = expiryDate;
    }

    public State getState() {
        return state;
    }

    public void setState(State state) {
        this.state = state;
    }
}
