/*
 * Event payload for sending a report: a username, a report image URL, a subject, a list of
 * recipient strings and a File attachment. The list and the file are held by reference. The
 * attachment holds only a path, so nothing is read from disk when the event is built.
 */
package com.galvedex.event;

import java.io.File;
import java.util.List;

public class SendReport extends EventPayload {

    private String username;
    private String reportImageURL;
    private String subject;
    private List<String> toList;
    private File attachment;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getReportImageURL() {
        return reportImageURL;
    }

    public void setReportImageURL(String reportImageURL) {
        this.reportImageURL = reportImageURL;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public List<String> getToList() {
        return toList;
    }

    public void setToList(List<String> toList) {
        this.toList = toList;
    }

    public File getAttachment() {
        return attachment;
    }

    public void setAttachment(File attachment) {
        this.attachment = attachment;
    }
}
