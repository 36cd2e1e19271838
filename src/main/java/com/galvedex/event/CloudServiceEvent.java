/*
 * Event payload describing a cloud service event by id, state and description, plus a reference id
 * and reference type. All five values are plain strings with no checks, so state and reference
 * type hold whatever text the sender sets.
 */
package com.galvedex.event;

public class CloudServiceEvent extends EventPayload {

    private String id;
    private String state;
    private String description;
    /**
     * Read together with cloudServiceReferenceType; the id alone does not say what kind of object
     * it names.
     */
    private String cloudServiceReferenceId;
    private String cloudServiceReferenceType;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public String getCloudServiceReferenceId() {
        return cloudServiceReferenceId;
    }

    public void setCloudServiceReferenceId(String cloudServiceReferenceId) {
        this.cloudServiceReferenceId = cloudServiceReferenceId;
    }

    public String getCloudServiceReferenceType() {
        return cloudServiceReferenceType;
    }

    public void setCloudServiceReferenceType(String cloudServiceReferenceType) {
        this.cloudServiceReferenceType = cloudServiceReferenceType;
    }
}
