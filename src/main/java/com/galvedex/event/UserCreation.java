/*
 * Event payload naming a new user by username, with a String-to-String map of custom email values
 * that is held by reference and stays null unless set.
 */
package com.galvedex.event;

import java.util.Map;

public class UserCreation extends EventPayload {

    private String username;
    private Map<String, String> customEmailInfo;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public Map<String, String> getCustomEmailInfo() {
        return customEmailInfo;
    }

    public void setCustomEmailInfo(Map<String, String> customEmailInfo) {
        this.customEmailInfo = customEmailInfo;
    }
}
