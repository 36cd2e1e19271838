/*
 * Event payload pairing an account UUID with a cloud service instance UUID; both are plain strings
 * that stay null until set.
 */
package com.galvedex.event;

public class CloudServiceActivation extends EventPayload {

    private String accountUuid;
    private String cloudServiceInstanceUuid;

    public String getAccountUuid() {
        return accountUuid;
    }

    public void setAccountUuid(String accountUuid) {
        this.accountUuid = accountUuid;
    }

    public String getCloudServiceInstanceUuid() {
        return cloudServiceInstanceUuid;
    }

    public void setCloudServiceInstanceUuid(String cloudServiceInstanceUuid) {
        this.cloudServiceInstanceUuid = cloudServiceInstanceUuid;
    }
}
