/*
 * Plain mutable holder for one event's id, subject, creation time, severity, user, category and
 * attribute map; EventCollector.listEvents returns a list of these inside an EventResultSet.
 */
package com.pelvaro.cpbm.platform.model;

import com.galvedex.model.Event;

import java.util.Date;
import java.util.Map;

/** One event read from the cloud. */
public class EventData {

    private String eventId;
    private String subject;
    /**
     * The getter and setter hand over the same Date object, not a copy, so a caller that changes
     * it changes this record.
     */
    private Date createdAt;
    private Event.Severity severity;
    private String user;
    private String category;
    /**
     * Stored by reference like createdAt; the values are typed Object, so readers must cast each
     * one to its real type.
     */
    private Map<String, Object> attributes;

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public Event.Severity getSeverity() {
        return severity;
    }

    public void setSeverity(Event.Severity severity) {
        this.severity = severity;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public Map<String, Object> getAttributes() {
        return attributes;
    }

    public void setAttributes(Map<String, Object> attributes) {
        this.attributes = attributes;
    }
}
