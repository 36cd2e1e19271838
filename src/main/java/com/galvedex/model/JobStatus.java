/*
 * JPA entity for job_status rows: a job name, start and end timestamps, a state string and long
 * description text.
 */
package com.galvedex.model;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

@Entity
@Table(name = "job_status")
public class JobStatus implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * The state field is a plain String and is not tied to this enum by any code here.
     */
    public enum JobState { RUNNING, COMPLETED, ERRORED, PARTIAL_ERROR, WARNING }

    @Id
    @GeneratedValue
    private Long id;
    private String jobName;
    @Temporal(TemporalType.TIMESTAMP)
    private Date startTime;
    @Temporal(TemporalType.TIMESTAMP)
    private Date endTime;
    /**
     * Any text is accepted as state.
     */
    private String state;
    @Lob
    private String description;

    /**
     * JPA needs this no-argument constructor to load rows.
     */
    public JobStatus() {
    }

    /**
     * Leaves id, endTime and description null until they are set.
     */
    public JobStatus(String jobName, Date startTime, String state) {
        this.jobName = jobName;
        this.startTime = startTime;
        this.state = state;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getJobName() {
        return jobName;
    }

    public void setJobName(String jobName) {
        this.jobName = jobName;
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
