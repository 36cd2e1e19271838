/*
 * A checked exception that carries a message and its underlying cause.
 */
package com.galvedex.service.exceptions;

public class BillingExportJobException extends Exception {

    public BillingExportJobException(String message, Throwable cause) {
        super(message, cause);
    }
}
