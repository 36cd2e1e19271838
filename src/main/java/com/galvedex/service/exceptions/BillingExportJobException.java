package com.galvedex.service.exceptions;

public class BillingExportJobException extends Exception {

    public BillingExportJobException() {
    }

    public BillingExportJobException(String message) {
        super(message);
    }

    public BillingExportJobException(String message, Throwable cause) {
        super(message, cause);
    }
}
