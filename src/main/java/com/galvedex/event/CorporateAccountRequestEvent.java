/*
 * Event payload for a corporate account request. It names the tenant and the user by UUID and
 * carries the client's user agent, remote address and referer. Every field is a plain string set
 * through a setter and stays null if the sender does not set it.
 */
package com.galvedex.event;

public class CorporateAccountRequestEvent extends EventPayload {

    private String tenantUuid;
    private String userUuid;
    /**
     * The three client fields are stored as given; nothing here checks their format.
     */
    private String userAgent;
    private String remoteAddress;
    private String referer;

    public String getTenantUuid() {
        return tenantUuid;
    }

    public void setTenantUuid(String tenantUuid) {
        this.tenantUuid = tenantUuid;
    }

    public String getUserUuid() {
        return userUuid;
    }

    public void setUserUuid(String userUuid) {
        this.userUuid = userUuid;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public String getRemoteAddress() {
        return remoteAddress;
    }

    public void setRemoteAddress(String remoteAddress) {
        this.remoteAddress = remoteAddress;
    }

    public String getReferer() {
        return referer;
    }

    public void setReferer(String referer) {
        this.referer = referer;
    }
}
