/*
 * Event payload naming a tenant by account id together with the TenantChange.StateChangeCause for
 * its state change; both stay null until set through the setters.
 */
package com.galvedex.event;

import com.galvedex.model.TenantChange;

public class TenantSuspension extends EventPayload {

    private String accountId;
    private TenantChange.StateChangeCause stateChangeCause;

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public TenantChange.StateChangeCause getStateChangeCause() {
        return stateChangeCause;
    }

    public void setStateChangeCause(TenantChange.StateChangeCause stateChangeCause) {
        this.stateChangeCause = stateChangeCause;
    }
}
