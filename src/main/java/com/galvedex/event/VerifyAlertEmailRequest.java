/*
 * Event payload naming a user by username and an alert preference by numeric id, both null until
 * set.
 */
package com.galvedex.event;

public class VerifyAlertEmailRequest extends EventPayload {

    private String username;
    private Long userAlertPrefId;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public Long getUserAlertPrefId() {
        return userAlertPrefId;
    }

    public void setUserAlertPrefId(Long userAlertPrefId) {
        this.userAlertPrefId = userAlertPrefId;
    }
}
