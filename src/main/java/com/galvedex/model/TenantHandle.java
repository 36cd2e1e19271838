/*
 * Entity that links a tenant to a service instance and stores a controls text for that pairing.
 * Each row is a separate link, and nothing here stops two rows from having the same tenant and
 * instance.
 */
package com.galvedex.model;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * A service enabled for an account; controls are JSON.
 */
@Entity
@Table(name = "tenant_handles")
public class TenantHandle implements Serializable {
    private static final long serialVersionUID = 1L;
    @Id
    @GeneratedValue
    private Long id;
    @ManyToOne
    private Tenant tenant;
    @ManyToOne
    private ServiceInstance serviceInstance;
    /**
     * Mapped as a large object. This class stores the text as it is and neither parses nor checks
     * it.
     */
    @Lob
    private String controls;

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

    public String getControls() {
        return controls;
    }

    public void setControls(String controls) {
        this.controls = controls;
    }
}
