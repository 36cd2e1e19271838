/*
 * Event payload naming a tenant and a service instance by UUID. It carries an account controls
 * configuration as a single string that this class does not parse. enableAllUsers is a primitive
 * boolean, so it is false unless the sender sets it.
 */
package com.galvedex.event;

public class ServiceAccountRegisterEvent extends EventPayload {

    private String tenantUuid;
    private String accountControlsConfig;
    private String serviceInstanceUuid;
    private boolean enableAllUsers;

    public String getTenantUuid() {
        return tenantUuid;
    }

    public void setTenantUuid(String tenantUuid) {
        this.tenantUuid = tenantUuid;
    }

    public String getAccountControlsConfig() {
        return accountControlsConfig;
    }

    public void setAccountControlsConfig(String accountControlsConfig) {
        this.accountControlsConfig = accountControlsConfig;
    }

    public String getServiceInstanceUuid() {
        return serviceInstanceUuid;
    }

    public void setServiceInstanceUuid(String serviceInstanceUuid) {
        this.serviceInstanceUuid = serviceInstanceUuid;
    }

    public boolean isEnableAllUsers() {
        return enableAllUsers;
    }

    public void setEnableAllUsers(boolean enableAllUsers) {
        this.enableAllUsers = enableAllUsers;
    }
}
