/*
 * Event payload for a credit card fraud check, holding a FraudCheckInfo object, a user UUID and a
 * free-text details string. The info object is held by reference, so later changes to it show
 * through this event.
 */
package com.galvedex.event;

import com.galvedex.model.FraudCheckInfo;

public class CreditCardFraudCheckEvent extends EventPayload {

    private FraudCheckInfo fraudCheckInfo;
    private String userUuid;
    private String details;

    public FraudCheckInfo getFraudCheckInfo() {
        return fraudCheckInfo;
    }

    public void setFraudCheckInfo(FraudCheckInfo fraudCheckInfo) {
        this.fraudCheckInfo = fraudCheckInfo;
    }

    public String getUserUuid() {
        return userUuid;
    }

    public void setUserUuid(String userUuid) {
        this.userUuid = userUuid;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }
}
