/*
 * Persists an account, the tenant. It holds identity values (generated id, random UUID, account
 * id), a lifecycle state and links to its owner, source channel, account type and currency. It
 * also holds a monetary balance, a creation time, a username suffix and payment information.
 * getParam exposes the UUID under a second name.
 */
package com.galvedex.model;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.UUID;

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
@Table(name = "tenants")
public class Tenant implements Serializable {
    private static final long serialVersionUID = 1L;

    public enum State { NEW, ACTIVE, LOCKED, SUSPENDED, TERMINATED }

    @Id
    @GeneratedValue
    private Long id;
    /**
     * Random for every newly built object. Hibernate replaces it with the stored value on load.
     */
    private String uuid = UUID.randomUUID().toString();
    private String accountId;
    private String name;
    @Enumerated(EnumType.STRING)
    private State state;
    /**
     * Many tenants may name the same user as owner; this is a separate link from User.tenant.
     */
    @ManyToOne
    private User owner;
    @ManyToOne
    private Channel sourceChannel;
    @ManyToOne
    private AccountType accountType;
    @ManyToOne
    private CurrencyValue currency;
    private String usernameSuffix;
    /**
     * With precision 19 and scale 4 the column holds up to 15 integer digits and 4 decimals. The
     * balance starts at zero, not null, so a new tenant can be added to without a null check.
     */
    @Column(precision = 19, scale = 4)
    private BigDecimal balance = BigDecimal.ZERO;
    /**
     * Not set automatically; it stays null until a caller assigns it.
     */
    @Temporal(TemporalType.TIMESTAMP)
    private Date createdAt;
    private String paymentInfo;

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

    /**
     * Returns the same value as getUuid. It has no setter, so it is read-only under this name.
     */
    public String getParam() {
        return uuid;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public State getState() {
        return state;
    }

    public void setState(State state) {
        this.state = state;
    }

    public User getOwner() {
        return owner;
    }

    public void setOwner(User owner) {
        this.owner = owner;
    }

    public Channel getSourceChannel() {
        return sourceChannel;
    }

    public void setSourceChannel(Channel sourceChannel) {
        this.sourceChannel = sourceChannel;
    }

    public AccountType getAccountType() {
        return accountType;
    }

    public void setAccountType(AccountType accountType) {
        this.accountType = accountType;
    }

    public CurrencyValue getCurrency() {
        return currency;
    }

    public void setCurrency(CurrencyValue currency) {
        this.currency = currency;
    }

    public String getUsernameSuffix() {
        return usernameSuffix;
    }

    public void setUsernameSuffix(String usernameSuffix) {
        this.usernameSuffix = usernameSuffix;
    }

    public BigDecimal getBalance() {
        return balance;
    }

    public void setBalance(BigDecimal balance) {
        this.balance = balance;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public String getPaymentInfo() {
        return paymentInfo;
    }

    public void setPaymentInfo(String paymentInfo) {
        this.paymentInfo = paymentInfo;
    }
}
