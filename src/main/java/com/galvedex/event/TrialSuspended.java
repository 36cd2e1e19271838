/*
 * Event payload naming a trial account by numeric id; the no-argument constructor leaves the id
 * null for setting later.
 */
package com.galvedex.event;

public class TrialSuspended extends EventPayload {

    private Long trialAccountId;

    public TrialSuspended() {
    }

    public TrialSuspended(Long trialAccountId) {
        this.trialAccountId = trialAccountId;
    }

    public Long getTrialAccountId() {
        return trialAccountId;
    }

    public void setTrialAccountId(Long trialAccountId) {
        this.trialAccountId = trialAccountId;
    }
}
