/*
 * Checked exception that locate throws when no business transaction has the requested id.
 */
package com.pelvaro.cpbm.core.workflow.service;

public class NoSuchBusinessTransactionException extends Exception {

    public NoSuchBusinessTransactionException(String message) {
        super(message);
    }
}
