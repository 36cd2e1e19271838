/*
 * Event payload asking for an email template, naming the template, the locale, the channel id and
 * the recipient address. Locale and channel id are plain strings, not typed objects, so their
 * format is up to the sender.
 */
package com.galvedex.event;

public class EmailTemplateEvent extends EventPayload {

    private String locale;
    private String channelId;
    private String emailaddress;
    private String requestedTemplate;

    public String getLocale() {
        return locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getEmailaddress() {
        return emailaddress;
    }

    public void setEmailaddress(String emailaddress) {
        this.emailaddress = emailaddress;
    }

    public String getRequestedTemplate() {
        return requestedTemplate;
    }

    public void setRequestedTemplate(String requestedTemplate) {
        this.requestedTemplate = requestedTemplate;
    }
}
