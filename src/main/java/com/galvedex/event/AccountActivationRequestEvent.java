/*
 * Event payload holding the account id and username of an account activation request, both set
 * through setters.
 */
package com.galvedex.event;

public class AccountActivationRequestEvent extends EventPayload {

    private String accountId;
    private String username;

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
