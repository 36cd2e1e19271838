package com.galvedex.service.exceptions;

public class JobException extends Exception {

    public JobException() {
    }

    public JobException(String message) {
        super(message);
    }

    public JobException(String message, Throwable cause) {
        super(message, cause);
    }
}
