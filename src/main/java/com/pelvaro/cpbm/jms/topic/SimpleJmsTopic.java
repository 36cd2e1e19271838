/*
 * PortalJmsTopic subtype that carries one free-text message string.
 */
package com.pelvaro.cpbm.jms.topic;

public class SimpleJmsTopic extends PortalJmsTopic {

    private String message;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
