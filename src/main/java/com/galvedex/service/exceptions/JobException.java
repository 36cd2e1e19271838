/*
 * A checked exception that carries only a message.
 */
package com.galvedex.service.exceptions;

public class JobException extends Exception {

    public JobException(String message) {
        super(message);
    }
}
