/*
 * JPA entity for mediation_configurations rows: one property and its value, optionally tied to a
 * config set id, a channel and an account type string. UsageService groups rows by set id and
 * falls back to rows that have none.
 */
package com.galvedex.model;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * One mediation property; configSetId null = global.
 */
@Entity
@Table(name = "mediation_configurations")
public class MediationConfiguration implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Stored by exact name, so renaming a constant stops existing rows from matching.
     * UsageTransferService reads transfer_directory.
     */
    public enum MediationProperty {
        mediation_reports_required, usage_records_pagination_size, transformation_file_format,
        transformation_file_directory, transformation_file_extension, transformation_definition_file, transfer_directory
    }

    @Id
    @GeneratedValue
    private Long id;
    /**
     * A wrapper Long so it can be null; UsageService uses it as a map key when grouping.
     */
    private Long configSetId;
    /**
     * UsageService's lookups filter on neither channel nor accountType.
     */
    @ManyToOne
    private Channel channel;
    private String accountType;
    @Enumerated(EnumType.STRING)
    private MediationProperty property;
    /**
     * Always text; UsageTransferService, for one, treats the transfer_directory value as a file
     * path.
     */
    private String propertyValue;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getConfigSetId() {
        return configSetId;
    }

    public void setConfigSetId(Long configSetId) {
        this.configSetId = configSetId;
    }

    public Channel getChannel() {
        return channel;
    }

    public void setChannel(Channel channel) {
        this.channel = channel;
    }

    public String getAccountType() {
        return accountType;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    public MediationProperty getProperty() {
        return property;
    }

    public void setProperty(MediationProperty property) {
        this.property = property;
    }

    public String getPropertyValue() {
        return propertyValue;
    }

    public void setPropertyValue(String propertyValue) {
        this.propertyValue = propertyValue;
    }
}
