/*
 * Hands out increasing numbers for each name from Sequence rows, creating the row the first time a
 * name is used.
 */
package com.galvedex.service;

import com.galvedex.model.Sequence;

import org.hibernate.LockMode;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.criterion.Restrictions;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.annotation.Transactional;

@Transactional
public class SequenceService {

    @Autowired
    private SessionFactory sessionFactory;

    public long next(String name) {
        Session session = sessionFactory.getCurrentSession();
        // LockMode.UPGRADE locks the found row for update. A concurrent caller asking for the same
        // name then waits until this transaction ends instead of reading the same value.
        Sequence sequence = (Sequence) session.createCriteria(Sequence.class).add(Restrictions.eq("name", name))
                .setLockMode(LockMode.UPGRADE).uniqueResult();
        if (sequence == null) {
            sequence = new Sequence();
            sequence.setName(name);
            session.save(sequence);
        }
        // The new value is written when the transaction flushes. A new row starts from Sequence's
        // initial value, so its first number is one above that.
        sequence.setValue(sequence.getValue() + 1);
        return sequence.getValue();
    }
}
