/*
 * Persistent base record for a business operation that workflows track, kept in the
 * business_transactions table. Each row has a generated id, a random UUID string made when the
 * object is constructed, and a state.
 */
package com.pelvaro.cpbm.core.workflow.model;

import java.io.Serializable;
import java.util.UUID;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.Table;

@Entity
@Table(name = "business_transactions")
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
public class BusinessTransaction implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * WorkflowOrchestrator sets RUNNING; WorkflowEngine then sets SUCCESS, or ERROR when a runtime
     * exception occurs.
     */
    public enum State { NEW, RUNNING, SUCCESS, ERROR }

    @Id
    @GeneratedValue
    private Long id;
    /**
     * Every constructed instance gets a new UUID; when Hibernate loads a row, the stored value
     * replaces it.
     */
    private String uuid = UUID.randomUUID().toString();
    /**
     * The constant's name is stored, so reordering the constants leaves stored data valid but
     * renaming one does not.
     */
    @Enumerated(EnumType.STRING)
    private State state;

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

    public State getState() {
        return state;
    }

    public void setState(State state) {
        this.state = state;
    }
}
