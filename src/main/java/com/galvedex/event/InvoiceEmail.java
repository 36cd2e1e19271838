/*
 * Event payload for an invoice email. It carries a user name, a list of user strings, and the
 * billing start and end dates, each as a date-only string and a date-with-time string. It also
 * holds a subject and the invoice PDF as a File. The dates are preformatted strings, so this class
 * does no date formatting or parsing and the sender fixes the format. The File holds only a path,
 * not the PDF contents.
 */
package com.galvedex.event;

import java.io.File;
import java.util.List;

public class InvoiceEmail extends EventPayload {

    private String userName;
    /**
     * Stored as given; setLstUser does not copy the list, so later changes to the caller's list
     * show here.
     */
    private List<String> lstUser;
    private String billingStartDate;
    private String billingStartDateWithTime;
    private String billingEndDate;
    private String billingEndDateWithTime;
    private String subject;
    private File invoicePDF;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public List<String> getLstUser() {
        return lstUser;
    }

    public void setLstUser(List<String> lstUser) {
        this.lstUser = lstUser;
    }

    public String getBillingStartDate() {
        return billingStartDate;
    }

    public void setBillingStartDate(String billingStartDate) {
        this.billingStartDate = billingStartDate;
    }

    public String getBillingStartDateWithTime() {
        return billingStartDateWithTime;
    }

    public void setBillingStartDateWithTime(String billingStartDateWithTime) {
        this.billingStartDateWithTime = billingStartDateWithTime;
    }

    public String getBillingEndDate() {
        return billingEndDate;
    }

    public void setBillingEndDate(String billingEndDate) {
        this.billingEndDate = billingEndDate;
    }

    public String getBillingEndDateWithTime() {
        return billingEndDateWithTime;
    }

    public void setBillingEndDateWithTime(String billingEndDateWithTime) {
        this.billingEndDateWithTime = billingEndDateWithTime;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public File getInvoicePDF() {
        return invoicePDF;
    }

    public void setInvoicePDF(File invoicePDF) {
        this.invoicePDF = invoicePDF;
    }
}
