/*
 * Event payload for a device fraud detection result: an audit string plus the login, email,
 * telephone, first name and last name of the person checked. All six fields are plain strings set
 * one at a time through setters.
 */
package com.galvedex.event;

public class DeviceFraudDetectionEvent extends EventPayload {

    /**
     * Kept as a single string; this class neither parses nor checks it.
     */
    private String fraudDetectionAudit;
    private String login;
    private String email;
    private String telephone;
    private String firstName;
    private String lastName;

    public String getFraudDetectionAudit() {
        return fraudDetectionAudit;
    }

    public void setFraudDetectionAudit(String fraudDetectionAudit) {
        this.fraudDetectionAudit = fraudDetectionAudit;
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }
}
