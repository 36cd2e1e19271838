/*
 * Pages through active and suspended trials and moves each trial along its lifecycle. An expired
 * active trial is suspended together with its tenant and announced on the event queue. A suspended
 * trial is terminated once it passes the termination offset, and an active trial near expiry gets
 * a warning event. Paging keeps the last id seen on the instance, so pages must be requested in
 * order, starting at page 1.
 */
package com.galvedex.service;

import com.galvedex.event.TrialExpiryWarning;
import com.galvedex.event.TrialSuspended;
import com.galvedex.event.listeners.EventQueue;
import com.galvedex.model.Tenant;
import com.galvedex.model.TrialAccount;
import com.galvedex.portal.config.Configuration;

import java.util.Date;
import java.util.List;

import org.apache.commons.lang.time.DateUtils;
import org.hibernate.SessionFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.annotation.Transactional;

@Transactional
public class TrialService {

    @Autowired
    private SessionFactory sessionFactory;

    @Autowired
    private Configuration config;

    @Autowired
    private EventQueue queue;

    /**
     * Holds the id of the last trial that getActiveTrials returned. An empty page leaves it
     * unchanged.
     */
    private Long lastTrialId = 0L;

    // a page starts after the last trial of the page before, so the trials terminated meanwhile move no others forward
    @SuppressWarnings("unchecked")
    public List<TrialAccount> getActiveTrials(int page, int perPage) {
        List<TrialAccount> trials = sessionFactory.getCurrentSession()
                .createQuery("from TrialAccount where state in (:s) and id > :after order by id")
                .setParameterList("s", new Object[] { TrialAccount.State.ACTIVE, TrialAccount.State.SUSPENDED })
                .setParameter("after", page == 1 ? 0L : lastTrialId).setMaxResults(perPage).list();
        if (!trials.isEmpty()) {
            lastTrialId = trials.get(trials.size() - 1).getId();
        }
        return trials;
    }

    public TrialAccount locate(Long id) {
        // Returns null when no trial has that id.
        return (TrialAccount) sessionFactory.getCurrentSession().get(TrialAccount.class, id);
    }

    // merge checks the @Version: a trial changed since it was read fails with an optimistic lock error
    public void investigateTrialExpiry(TrialAccount trial) {
        // Changes made to t and its tenant are saved when the transaction commits.
        TrialAccount t = (TrialAccount) sessionFactory.getCurrentSession().merge(trial);
        Date now = new Date();
        Date expiry = t.getExpiryDate();
        // The branches exclude each other and are checked in this order, so an expired active
        // trial is suspended without also getting a warning.
        if (t.getState() == TrialAccount.State.ACTIVE && expiry.before(now)) {
            t.setState(TrialAccount.State.SUSPENDED);
            t.getTenant().setState(Tenant.State.SUSPENDED);
            queue.add(new TrialSuspended(t.getId()));
        } else if (t.getState() == TrialAccount.State.SUSPENDED
                && expiry.before(DateUtils.addDays(now, config.getIntValue(Configuration.Names.trial_termination)))) {
            t.setState(TrialAccount.State.TERMINATED);
            t.getTenant().setState(Tenant.State.TERMINATED);
        } else if (t.getState() == TrialAccount.State.ACTIVE
                && expiry.before(DateUtils.addDays(now, config.getIntValue(Configuration.Names.trial_warning_days)))) {
            // With trial_warning_days at 7, an active trial that expires within the next 7 days
            // gets a warning on every investigation until its state changes.
            queue.add(new TrialExpiryWarning(t.getId()));
        }
    }
}
