/*
 * Event payload for a change of payment information. It holds a transaction id and the client's
 * user agent, remote address and referer. The transaction id is a Long rather than a long, so it
 * is null until set, and the three strings are stored unchecked.
 */
package com.galvedex.event;

public class PaymentInfoChangeEvent extends EventPayload {

    private Long transactionId;
    private String userAgent;
    private String remoteAddress;
    private String referer;

    public Long getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(Long transactionId) {
        this.transactionId = transactionId;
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
