/*
 * A JPA entity for one usage quantity of a tenant on a service instance on a calendar day, under a
 * usage type string.
 */
package com.galvedex.usage.model;

import com.galvedex.model.ServiceInstance;
import com.galvedex.model.Tenant;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

@Entity
@Table(name = "tenant_daily_usages")
public class TenantDailyUsage implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Generated by the persistence provider on save, so it is null before then.
     */
    @Id
    @GeneratedValue
    private Long id;
    /**
     * Both many-to-one associations use JPA's default eager fetching.
     */
    @ManyToOne
    private Tenant tenant;
    @ManyToOne
    private ServiceInstance serviceInstance;
    /**
     * Stored as a DATE, so any time of day is dropped.
     */
    @Temporal(TemporalType.DATE)
    private Date usageDate;
    private String usageType;
    /**
     * Allows up to 19 digits, 4 of them after the decimal point, which leaves 15 for the whole
     * part.
     */
    @Column(precision = 19, scale = 4)
    private BigDecimal quantity;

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

    public ServiceInstance getServiceInstance() {
        return serviceInstance;
    }

    public void setServiceInstance(ServiceInstance serviceInstance) {
        this.serviceInstance = serviceInstance;
    }

    public Date getUsageDate() {
        return usageDate;
    }

    public void setUsageDate(Date usageDate) {
        this.usageDate = usageDate;
    }

    public String getUsageType() {
        return usageType;
    }

    public void setUsageType(String usageType) {
        this.usageType = usageType;
    }

    public BigDecimal getQuantity() {
        return quantity;
    }

    public void setQuantity(BigDecimal quantity) {
        this.quantity = quantity;
    }
}
