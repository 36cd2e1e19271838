/*
 * Event payload naming a tenant by its account id string, which stays null until set.
 */
package com.galvedex.event;

public class TenantReactivation extends EventPayload {

    private String accountId;

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }
}
