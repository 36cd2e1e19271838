/*
 * Event payload naming a user by UUID, which stays null until set.
 */
package com.galvedex.event;

public class UserDeactivateEmail extends EventPayload {

    private String userUuid;

    public String getUserUuid() {
        return userUuid;
    }

    public void setUserUuid(String userUuid) {
        this.userUuid = userUuid;
    }
}
