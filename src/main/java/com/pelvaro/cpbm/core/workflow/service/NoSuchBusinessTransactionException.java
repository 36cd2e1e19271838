package com.pelvaro.cpbm.core.workflow.service;

public class NoSuchBusinessTransactionException extends Exception {

    public NoSuchBusinessTransactionException() {
    }

    public NoSuchBusinessTransactionException(String message) {
        super(message);
    }
}
