/*
 * Entity that stores one marker string, with its update time, for each pairing of a service
 * instance and a tenant. This lets each tenant keep its own position, separate from the single
 * usageMarker field held on ServiceInstance.
 */
package com.galvedex.model;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

@Entity
@Table(name = "service_instance_usage_markers")
public class ServiceInstanceUsageMarker implements Serializable {
    private static final long serialVersionUID = 1L;
    @Id
    @GeneratedValue
    private Long id;
    @ManyToOne
    private ServiceInstance serviceInstance;
    @ManyToOne
    private Tenant tenant;
    /**
     * Opaque text; this class never reads or compares its contents.
     */
    private String marker;
    /**
     * Stored as a full timestamp. Callers have to set it, because nothing here updates it when the
     * marker changes.
     */
    @Temporal(TemporalType.TIMESTAMP)
    private Date updatedAt;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public ServiceInstance getServiceInstance() {
        return serviceInstance;
    }

    public void setServiceInstance(ServiceInstance serviceInstance) {
        this.serviceInstance = serviceInstance;
    }

    public Tenant getTenant() {
        return tenant;
    }

    public void setTenant(Tenant tenant) {
        this.tenant = tenant;
    }

    public String getMarker() {
        return marker;
    }

    public void setMarker(String marker) {
        this.marker = marker;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }
}
