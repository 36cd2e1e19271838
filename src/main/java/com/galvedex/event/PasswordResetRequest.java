/*
 * Event payload naming, by username, the user who asked for a password reset.
 */
package com.galvedex.event;

public class PasswordResetRequest extends EventPayload {

    private String username;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
