/*
 * JPA entity for events rows. Each holds when the event happened, a message with an arguments
 * string, the tenant, source, scope, category and severity. Optional fields hold a source event
 * id, account holder, subcategory and attributes text. The full constructor fills the core fields
 * and turns the Source enum into its name for the string source column; the optional fields are
 * set through setters. EventService saves these rows and looks them up by sourceEventId and
 * source.
 */
package com.galvedex.model;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * The portal's event/alert log.
 */
@Entity
@Table(name = "events")
public class Event implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * The source column is a plain String rather than this enum, so setSource can store any text,
     * including the instance uuid EventService's lookup compares it with.
     */
    public enum Source { PORTAL }
    public enum Scope { SYSTEM, ACCOUNT }
    public enum Category { ACCOUNT, SERVICES }
    public enum Severity { INFORMATION, WARNING, ERROR, CRITICAL }

    /**
     * Generated on save; null for an unsaved event.
     */
    @Id
    @GeneratedValue
    private Long id;
    /**
     * TIMESTAMP keeps the time of day.
     */
    @Temporal(TemporalType.TIMESTAMP)
    private Date generatedAt;
    private String message;
    private String messageArguments;
    @ManyToOne
    private Tenant tenant;
    private String source;
    /**
     * Scope, category and severity are stored by name, so renaming a constant stops existing rows
     * from loading.
     */
    @Enumerated(EnumType.STRING)
    private Scope scope;
    @Enumerated(EnumType.STRING)
    private Category category;
    @Enumerated(EnumType.STRING)
    private Severity severity;
    private String sourceEventId;
    private String accountHolder;
    private String subCategory;
    @Lob
    private String attributes;
    private boolean useMessageKey;

    /**
     * JPA needs this no-argument constructor to load rows.
     */
    public Event() {
    }

    public Event(Date generatedAt, String message, String messageArguments, Tenant tenant, Source source, Scope scope,
            Category category, Severity severity, boolean useMessageKey) {
        this.generatedAt = generatedAt;
        this.message = message;
        this.messageArguments = messageArguments;
        this.tenant = tenant;
        // Source.PORTAL is stored as "PORTAL"; a null source throws NullPointerException here.
        this.source = source.name();
        this.scope = scope;
        this.category = category;
        this.severity = severity;
        this.useMessageKey = useMessageKey;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Date getGeneratedAt() {
        return generatedAt;
    }

    public void setGeneratedAt(Date generatedAt) {
        this.generatedAt = generatedAt;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMessageArguments() {
        return messageArguments;
    }

    public void setMessageArguments(String messageArguments) {
        this.messageArguments = messageArguments;
    }

    public Tenant getTenant() {
        return tenant;
    }

    public void setTenant(Tenant tenant) {
        this.tenant = tenant;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public Scope getScope() {
        return scope;
    }

    public void setScope(Scope scope) {
        this.scope = scope;
    }

    public Category getCategory() {
        return category;
    }

    public void setCategory(Category category) {
        this.category = category;
    }

    public Severity getSeverity() {
        return severity;
    }

    public void setSeverity(Severity severity) {
        this.severity = severity;
    }

    public String getSourceEventId() {
        return sourceEventId;
    }

    public void setSourceEventId(String sourceEventId) {
        this.sourceEventId = sourceEventId;
    }

    public String getAccountHolder() {
        return accountHolder;
    }

    public void setAccountHolder(String accountHolder) {
        this.accountHolder = accountHolder;
    }

    public String getSubCategory() {
        return subCategory;
    }

    public void setSubCategory(String subCategory) {
        this.subCategory = subCategory;
    }

    public String getAttributes() {
        return attributes;
    }

    public void setAttributes(String attributes) {
        this.attributes = attributes;
    }

    public boolean isUseMessageKey() {
        return useMessageKey;
    }

    public void setUseMessageKey(boolean useMessageKey) {
        this.useMessageKey = useMessageKey;
    }
}
