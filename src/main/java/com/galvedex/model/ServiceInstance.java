/*
 * Persists a configured service instance: a name, a connector class name, a large configuration
 * text, a job lock flag and two marker strings. A UUID is made on construction and version-based
 * optimistic locking is used.
 */
package com.galvedex.model;

import java.io.Serializable;
import java.util.UUID;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.Table;
import javax.persistence.Version;

@Entity
@Table(name = "service_instances")
public class ServiceInstance implements Serializable {
    private static final long serialVersionUID = 1L;
    @Id
    @GeneratedValue
    private Long id;
    /**
     * Filled in with a random UUID whenever an object is built. When Hibernate loads a row it
     * overwrites this with the stored value.
     */
    private String uuid = UUID.randomUUID().toString();
    private String name;
    private String connectorClass;
    /**
     * Mapped as a large object, so the configuration text is not limited by the usual string
     * column length.
     */
    @Lob
    private String configuration;
    /**
     * A primitive, so it defaults to false; getLockJob reads it.
     */
    private boolean lockJob;
    private String eventMarker;
    private String usageMarker;
    /**
     * Hibernate raises this on each update and checks it. If two sessions both change the same
     * instance, the one that commits second fails with an optimistic lock error instead of
     * overwriting the first. No accessor exists, so only Hibernate sets it.
     */
    @Version
    private Long version;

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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getConnectorClass() {
        return connectorClass;
    }

    public void setConnectorClass(String connectorClass) {
        this.connectorClass = connectorClass;
    }

    public String getConfiguration() {
        return configuration;
    }

    public void setConfiguration(String configuration) {
        this.configuration = configuration;
    }

    public boolean getLockJob() {
        return lockJob;
    }

    public void setLockJob(boolean lockJob) {
        this.lockJob = lockJob;
    }

    public String getEventMarker() {
        return eventMarker;
    }

    public void setEventMarker(String eventMarker) {
        this.eventMarker = eventMarker;
    }

    public String getUsageMarker() {
        return usageMarker;
    }

    public void setUsageMarker(String usageMarker) {
        this.usageMarker = usageMarker;
    }
}
