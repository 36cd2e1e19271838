/*
 * Event payload for a received payment: username, currency as a plain string and amount as
 * BigDecimal. The BigDecimal keeps exact decimal digits, and this class does no rounding or
 * scaling.
 */
package com.galvedex.event;

import java.math.BigDecimal;

public class PaymentReceived extends EventPayload {

    private String username;
    private String currency;
    private BigDecimal amount;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }
}
