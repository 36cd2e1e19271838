/*
 * JPA entity for account_statements rows: a tenant's amount for one period between two timestamps,
 * with a lifecycle state. It has plain accessors and does no checks.
 */
package com.galvedex.model;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

@Entity
@Table(name = "account_statements")
public class AccountStatement implements Serializable {
    private static final long serialVersionUID = 1L;

    public enum State { OPEN, ISSUED, PAID }

    @Id
    @GeneratedValue
    private Long id;
    /**
     * Many statements can point at one tenant.
     */
    @ManyToOne
    private Tenant tenant;
    /**
     * TIMESTAMP keeps the time of day as well as the date for both period bounds.
     */
    @Temporal(TemporalType.TIMESTAMP)
    private Date periodStart;
    @Temporal(TemporalType.TIMESTAMP)
    private Date periodEnd;
    /**
     * Up to 19 digits with 4 after the point, so 123.45 is held as 123.4500.
     */
    @Column(precision = 19, scale = 4)
    private BigDecimal amount;
    /**
     * Stored as the constant's name, so renaming OPEN, ISSUED or PAID stops existing rows from
     * loading, while reordering them does not.
     */
    @Enumerated(EnumType.STRING)
    private State state;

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

    public Date getPeriodStart() {
        return periodStart;
    }

    public void setPeriodStart(Date periodStart) {
        this.periodStart = periodStart;
    }

    public Date getPeriodEnd() {
        return periodEnd;
    }

    public void setPeriodEnd(Date periodEnd) {
        this.periodEnd = periodEnd;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public State getState() {
        return state;
    }

    public void setState(State state) {
        this.state = state;
    }
}
