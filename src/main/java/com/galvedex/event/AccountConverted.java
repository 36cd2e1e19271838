/*
 * Event payload naming a tenant by UUID together with an account type given as a plain string,
 * both set through setters.
 */
package com.galvedex.event;

public class AccountConverted extends EventPayload {

    private String tenantUuid;
    private String accountType;

    public String getTenantUuid() {
        return tenantUuid;
    }

    public void setTenantUuid(String tenantUuid) {
        this.tenantUuid = tenantUuid;
    }

    public String getAccountType() {
        return accountType;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }
}
