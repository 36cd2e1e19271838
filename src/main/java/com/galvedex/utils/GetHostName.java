/*
 * Returns the local host's name, or "unknown" when the local address cannot be resolved.
 */
package com.galvedex.utils;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class GetHostName {

    public static String getHostName() {
        try {
            return InetAddress.getLocalHost().getHostName();
        } catch (UnknownHostException e) {
            return "unknown";
        }
    }
}
