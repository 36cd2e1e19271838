/*
 * Event payload carrying the numeric id of a user whose email was verified.
 */
package com.galvedex.event;

public class EmailVerified extends EventPayload {

    private Long userId;

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }
}
