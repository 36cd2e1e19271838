/*
 * Entity that ties a custom report to a type string and to a destination directory, and stores
 * each such pairing as its own row. Nothing in this class runs or schedules the report; it only
 * holds these values.
 */
package com.galvedex.model;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

@Entity
@Table(name = "scheduled_custom_reports")
public class ScheduledCustomReports implements Serializable {
    private static final long serialVersionUID = 1L;
    @Id
    @GeneratedValue
    private Long id;
    /**
     * Free-form text; this class does not check it against any fixed set of values.
     */
    private String type;
    @ManyToOne
    private CustomReport customReport;
    /**
     * Stored as a plain path string, with no check on whether it exists or is valid.
     */
    private String destinationDirectory;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public CustomReport getCustomReport() {
        return customReport;
    }

    public void setCustomReport(CustomReport customReport) {
        this.customReport = customReport;
    }

    public String getDestinationDirectory() {
        return destinationDirectory;
    }

    public void setDestinationDirectory(String destinationDirectory) {
        this.destinationDirectory = destinationDirectory;
    }
}
