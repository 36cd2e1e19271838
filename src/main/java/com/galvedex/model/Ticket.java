/*
 * Serializable holder for a subject, a description and an owning user. It is not a persisted
 * entity, so the referenced User is carried as an object reference rather than a foreign key.
 */
package com.galvedex.model;

import java.io.Serializable;

public class Ticket implements Serializable {
    private static final long serialVersionUID = 1L;
    private String subject;
    private String description;
    private User owner;

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public User getOwner() {
        return owner;
    }

    public void setOwner(User owner) {
        this.owner = owner;
    }
}
