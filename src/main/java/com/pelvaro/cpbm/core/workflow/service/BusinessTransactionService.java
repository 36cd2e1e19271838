package com.pelvaro.cpbm.core.workflow.service;

import com.pelvaro.cpbm.core.workflow.model.BusinessTransaction;

import org.springframework.transaction.annotation.Transactional;

@Transactional
public class BusinessTransactionService {

    public BusinessTransaction locate(Long id) throws NoSuchBusinessTransactionException {
        throw new UnsupportedOperationException("issue 6");
    }
}
