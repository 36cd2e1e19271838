/*
 * Base for tests that start the full admin Spring context and drive it from outside. Events go
 * onto the notification queue through JmsTemplate, jobs run through the real scheduler, and mail
 * lands in a GreenMail SMTP server started once per JVM. Mailboxes are emptied before each test,
 * so mail waits count only that test's messages. Saves and queries each run in their own committed
 * transaction, so the admin's listeners and jobs can see the data.
 */
package com.galvedex.admin;

import static org.junit.Assert.assertTrue;

import com.galvedex.model.CurrencyValue;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import java.io.Serializable;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.mail.internet.MimeMessage;

import org.hibernate.Query;
import org.hibernate.SessionFactory;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.impl.matchers.KeyMatcher;
import org.quartz.listeners.JobListenerSupport;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jms.core.JmsTemplate;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallback;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * Runs the real admin context against portal_test with GreenMail as the SMTP server; jobs run through the scheduler
 * and events go through galvedex.notification.queue, as in the program.
 */
@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration("classpath:applicationContext-admin.xml")
public abstract class AdminServerTestBase {

    /**
     * Static, so the SMTP server starts when the class loads, before the context, and is shared by
     * every subclass. The port comes from the mail.port system property, default 3025.
     */
    protected static final GreenMail MAIL = startMail();

    @Autowired
    protected Scheduler scheduler;
    @Autowired
    protected JmsTemplate jmsTemplate;
    @Autowired
    protected SessionFactory sessionFactory;
    @Autowired
    protected PlatformTransactionManager transactionManager;

    private static GreenMail startMail() {
        GreenMail mail = new GreenMail(new ServerSetup(Integer.parseInt(System.getProperty("mail.port", "3025")),
                "127.0.0.1", "smtp"));
        mail.start();
        return mail;
    }

    @Before
    public void purgeMail() throws Exception {
        MAIL.purgeEmailFromAllMailboxes();
    }

    /** Fires the job now through the scheduler, waits until it has run and returns what it threw. */
    protected JobExecutionException runJob(String name) throws Exception {
        final CountDownLatch done = new CountDownLatch(1);
        // A one-slot array and a latch let the scheduler thread hand the job's exception back to
        // the waiting test thread.
        final JobExecutionException[] thrown = new JobExecutionException[1];
        JobListenerSupport listener = new JobListenerSupport() {
            public String getName() {
                // The identity hash gives each listener its own name, which is also the key used
                // to remove it.
                return "test-" + System.identityHashCode(this);
            }

            public void jobWasExecuted(JobExecutionContext context, JobExecutionException e) {
                thrown[0] = e;
                done.countDown();
            }
        };
        // The listener matches this job only and is added before the trigger, so a fast run cannot
        // be missed.
        scheduler.getListenerManager().addJobListener(listener, KeyMatcher.keyEquals(new JobKey(name)));
        try {
            scheduler.triggerJob(new JobKey(name));
            assertTrue("job " + name + " did not finish", done.await(120, TimeUnit.SECONDS));
            // Null means the job ran without throwing.
            return thrown[0];
        } finally {
            // The listener is removed even on timeout, so listeners do not pile up on the shared
            // scheduler.
            scheduler.getListenerManager().removeJobListener(listener.getName());
        }
    }

    /** Puts the event on galvedex.notification.queue as the portal does. */
    protected void send(Serializable event) {
        jmsTemplate.convertAndSend("galvedex.notification.queue", event);
    }

    protected MimeMessage[] awaitMail(int count) {
        // Waits up to 20 seconds for the total count across all mailboxes, then returns every
        // received message, not only new ones.
        assertTrue("expected " + count + " e-mails", MAIL.waitForIncomingEmail(20000, count));
        return MAIL.getReceivedMessages();
    }

    /** Saves the entities, in order, in one transaction. */
    protected void persist(final Object... entities) {
        new TransactionTemplate(transactionManager).execute(new TransactionCallback<Object>() {
            public Object doInTransaction(TransactionStatus status) {
                for (Object entity : entities) {
                    // saveOrUpdate on new entities fills in their generated ids, which callers
                    // read after the commit.
                    sessionFactory.getCurrentSession().saveOrUpdate(entity);
                }
                return null;
            }
        });
    }

    /**
     * Each call persists a new CurrencyValue row, even for a code already saved.
     */
    protected CurrencyValue currency(String code) {
        CurrencyValue currency = new CurrencyValue();
        currency.setCurrencyCode(code);
        persist(currency);
        return currency;
    }

    /** Runs an HQL query with positional parameters (?) in its own transaction. */
    @SuppressWarnings("unchecked")
    protected <T> List<T> query(final String hql, final Object... params) {
        return new TransactionTemplate(transactionManager).execute(new TransactionCallback<List<T>>() {
            public List<T> doInTransaction(TransactionStatus status) {
                Query query = sessionFactory.getCurrentSession().createQuery(hql);
                for (int i = 0; i < params.length; i++) {
                    // Positional parameters are numbered from 0 here.
                    query.setParameter(i, params[i]);
                }
                return query.list();
            }
        });
    }
}
