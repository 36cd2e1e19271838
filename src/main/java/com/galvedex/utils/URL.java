/*
 * Assembles an http or https link from host parts and appends URL-encoded query parameters to it.
 */
package com.galvedex.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.commons.lang.StringUtils;

/** Builds the portal links put in e-mails: scheme://[fqdnPrefix.]host[:port]contextPath+path?params. */
public class URL {

    private final String base;
    private final StringBuilder query = new StringBuilder();

    public URL(String fqdnPrefix, String host, String port, String contextPath, String path, boolean secure) {
        // A blank prefix or port is left out together with its dot or colon, and a null
        // contextPath adds nothing.
        base = (secure ? "https://" : "http://") + (StringUtils.isNotBlank(fqdnPrefix) ? fqdnPrefix + "." : "") + host
                + (StringUtils.isNotBlank(port) ? ":" + port : "") + StringUtils.defaultString(contextPath) + path;
    }

    public void addParam(String name, Object value) {
        try {
            // The first parameter starts with '?' and later ones with '&'. Values are form-encoded
            // as UTF-8, so a space becomes '+' and null becomes the text null. Names are appended
            // unencoded.
            query.append(query.length() == 0 ? '?' : '&').append(name).append('=')
                    .append(URLEncoder.encode(String.valueOf(value), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String toString() {
        // Leaves the builder's state unchanged, so more parameters can be added afterwards.
        return base + query;
    }
}
