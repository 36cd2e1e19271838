/*
 * Persistent record in the workflows table that ties one processing run to a BusinessTransaction
 * and tracks its state. WorkflowOrchestrator creates it as RUNNING, and WorkflowEngine later moves
 * it to COMPLETED or FAILURE.
 */
package com.pelvaro.cpbm.workflow.model;

import com.pelvaro.cpbm.core.workflow.model.BusinessTransaction;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

@Entity
@Table(name = "workflows")
public class Workflow implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * WorkflowEngine selects only RUNNING rows, so it does not process a COMPLETED or FAILURE
     * workflow again.
     */
    public enum State { RUNNING, COMPLETED, FAILURE }

    @Id
    @GeneratedValue
    private Long id;
    /**
     * Several workflows can point at one transaction; calling start twice with the same
     * transaction saves two workflows.
     */
    @ManyToOne
    private BusinessTransaction businessTransaction;
    /**
     * Stored by name, for example RUNNING, which is the value WorkflowEngine's query parameter is
     * compared against.
     */
    @Enumerated(EnumType.STRING)
    private State state;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public BusinessTransaction getBusinessTransaction() {
        return businessTransaction;
    }

    public void setBusinessTransaction(BusinessTransaction businessTransaction) {
        this.businessTransaction = businessTransaction;
    }

    public State getState() {
        return state;
    }

    public void setState(State state) {
        this.state = state;
    }
}
