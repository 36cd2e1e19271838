package com.galvedex.billing.job.service;

import com.galvedex.service.exceptions.JobException;

import org.springframework.transaction.annotation.Transactional;

@Transactional
public class AccountBillingProcess {

    public void processAccountStatements(String tenantUuid) throws JobException {
        throw new UnsupportedOperationException("issue 4");
    }

    public void processPayment(String tenantUuid) throws JobException {
        throw new UnsupportedOperationException("issue 4");
    }

    public void processPostPayment(String tenantUuid) throws JobException {
        throw new UnsupportedOperationException("issue 4");
    }
}
