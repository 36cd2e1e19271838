/*
 * A serializable holder of a user, an IP address, a card holder name and a score, with plain
 * accessors and no persistence mapping.
 */
package com.galvedex.model;

import java.io.Serializable;

/**
 * What the portal's fraud check found, mailed to the admins.
 */
public class FraudCheckInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    private User user;
    private String ipAddress;
    private String cardHolderName;
    /**
     * The score is kept as text, so nothing here parses it or checks its range.
     */
    private String score;

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public String getCardHolderName() {
        return cardHolderName;
    }

    public void setCardHolderName(String cardHolderName) {
        this.cardHolderName = cardHolderName;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }
}
