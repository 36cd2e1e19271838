/*
 * Serializable holder for one usage record; the usage collectors return these in a list inside a
 * UsageResultSet.
 */
package com.pelvaro.cpbm.platform.model;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

/** One usage record read from the cloud. */
public class UsageData implements Serializable {

    private String recordId;
    private String accountId;
    private String usageType;
    /**
     * BigDecimal keeps decimal amounts exact; compare with compareTo, because equals also checks
     * scale and treats 1.0 and 1.00 as different.
     */
    private BigDecimal quantity;
    /**
     * Shared by reference in both directions, so changing the Date changes this record.
     */
    private Date usageDate;

    public String getRecordId() {
        return recordId;
    }

    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getUsageType() {
        return usageType;
    }

    public void setUsageType(String usageType) {
        this.usageType = usageType;
    }

    public BigDecimal getQuantity() {
        return quantity;
    }

    public void setQuantity(BigDecimal quantity) {
        this.quantity = quantity;
    }

    public Date getUsageDate() {
        return usageDate;
    }

    public void setUsageDate(Date usageDate) {
        this.usageDate = usageDate;
    }
}
