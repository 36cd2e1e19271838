/*
 * Loads business transactions by id from the current Hibernate session inside a Spring
 * transaction, and reports a missing row as a checked exception instead of returning null.
 */
package com.pelvaro.cpbm.core.workflow.service;

import com.pelvaro.cpbm.core.workflow.model.BusinessTransaction;

import org.hibernate.SessionFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.annotation.Transactional;

@Transactional
public class BusinessTransactionService {

    @Autowired
    private SessionFactory sessionFactory;

    public BusinessTransaction locate(Long id) throws NoSuchBusinessTransactionException {
        // Querying the base class also returns subclass rows, such as a
        // PaymentInfoChangeTransaction; a missing id gives null.
        BusinessTransaction transaction = (BusinessTransaction) sessionFactory.getCurrentSession()
                .get(BusinessTransaction.class, id);
        if (transaction == null) {
            throw new NoSuchBusinessTransactionException("No business transaction " + id);
        }
        return transaction;
    }
}
