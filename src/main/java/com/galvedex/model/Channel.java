/*
 * JPA entity for channels rows: a name, a prefix, a uuid and a string-to-string settings map kept
 * in the channel_settings table.
 */
package com.galvedex.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.persistence.CollectionTable;
import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "channels")
public class Channel implements Serializable {
    private static final long serialVersionUID = 1L;
    @Id
    @GeneratedValue
    private Long id;
    /**
     * Every construction draws a random uuid, so a new channel has one without a setter call.
     * Loaded channels get the stored value written over it.
     */
    private String uuid = UUID.randomUUID().toString();
    private String name;
    private String fqdnPrefix;
    /**
     * EAGER loads the settings with the channel, so they stay readable after the session closes.
     * The map starts empty rather than null.
     */
    @ElementCollection(fetch = FetchType.EAGER)
    @CollectionTable(name = "channel_settings")
    private Map<String, String> settings = new HashMap<String, String>();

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

    public String getFqdnPrefix() {
        return fqdnPrefix;
    }

    public void setFqdnPrefix(String fqdnPrefix) {
        this.fqdnPrefix = fqdnPrefix;
    }

    public Map<String, String> getSettings() {
        return settings;
    }

    public void setSettings(Map<String, String> settings) {
        this.settings = settings;
    }
}
