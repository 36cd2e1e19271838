/*
 * Runs three billing steps for one tenant against account statements held in the current Hibernate
 * session, under class-level @Transactional. processAccountStatements moves OPEN statements whose
 * period has ended to ISSUED. It then finds or creates the OPEN statement for the current calendar
 * month and sets its amount from the tenant's active subscriptions. processPayment settles ISSUED
 * statements from the tenant balance, oldest first. processPostPayment locks the tenant and queues
 * a lock event while any ISSUED statement remains, so statement state is what passes work from
 * step to step.
 */
package com.galvedex.billing.job.service;

import com.galvedex.event.TenantLock;
import com.galvedex.event.listeners.EventQueue;
import com.galvedex.model.AccountStatement;
import com.galvedex.model.ProductBundleRevision;
import com.galvedex.model.RateCardCharge;
import com.galvedex.model.Subscription;
import com.galvedex.model.Tenant;
import com.galvedex.model.TenantChange;
import com.galvedex.service.ProductBundleService;
import com.galvedex.service.TenantService;
import com.galvedex.service.exceptions.JobException;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.time.DateUtils;
import org.hibernate.SessionFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.annotation.Transactional;

@Transactional
public class AccountBillingProcess {

    @Autowired
    private SessionFactory sessionFactory;

    @Autowired
    private ProductBundleService productBundleService;

    @Autowired
    private EventQueue queue;

    @Autowired
    private TenantService tenantService;

    public void processAccountStatements(String tenantUuid) throws JobException {
        Tenant tenant = tenantService.get(tenantUuid);
        Date now = new Date();
        // Start of the current month at midnight; the current statement is found only by exact
        // equality with this periodStart.
        Date start = DateUtils.truncate(now, Calendar.MONTH);
        AccountStatement current = null;
        for (AccountStatement statement : statements(tenant, AccountStatement.State.OPEN)) {
            // after() is false when periodEnd equals now, so a period ending exactly now counts as
            // ended and is issued.
            if (!statement.getPeriodEnd().after(now)) {
                statement.setState(AccountStatement.State.ISSUED);
            } else if (start.equals(statement.getPeriodStart())) {
                current = statement;
            }
        }
        if (current == null) {
            current = new AccountStatement();
            current.setTenant(tenant);
            current.setPeriodStart(start);
            // A new statement covers one month from start and is saved before its amount is set;
            // the amount set below is flushed with the transaction.
            current.setPeriodEnd(DateUtils.addMonths(start, 1));
            current.setState(AccountStatement.State.OPEN);
            sessionFactory.getCurrentSession().save(current);
        }
        BigDecimal amount = BigDecimal.ZERO;
        @SuppressWarnings("unchecked")
        List<Subscription> subscriptions = sessionFactory.getCurrentSession()
                .createQuery("from Subscription where tenant = :t and state = :s").setParameter("t", tenant)
                .setParameter("s", Subscription.State.ACTIVE).list();
        for (Subscription subscription : subscriptions) {
            ProductBundleRevision revision = productBundleService.getProductBundleRevision(
                    subscription.getProductBundle(), now, tenant.getSourceChannel());
            // Subscriptions with no revision for now and the tenant's channel add nothing.
            if (revision == null) {
                continue;
            }
            for (RateCardCharge charge : revision.getRateCardCharges()) {
                // A charge counts only in the tenant's currency and only if it is recurring or the
                // subscription was activated this month. Example: recurring 10 and 5 plus one-time
                // 20 gives 35 for a subscription activated this month and 15 for one activated
                // earlier.
                if (charge.getCurrencyValue().equals(tenant.getCurrency()) && (charge.getRateCardComponent().isRecurring()
                        || subscription.getActivationDate() != null && !subscription.getActivationDate().before(start))) {
                    amount = amount.add(charge.getPrice());
                }
            }
        }
        // The amount is replaced, not added to, so a second run in the same month recomputes it.
        current.setAmount(amount);
    }

    public void processPayment(String tenantUuid) throws JobException {
        Tenant tenant = tenantService.get(tenantUuid);
        for (AccountStatement statement : statements(tenant, AccountStatement.State.ISSUED)) {
            // Stops at the first statement the balance cannot cover; statements before it in this
            // loop are already marked PAID and their amounts subtracted.
            if (tenant.getBalance().compareTo(statement.getAmount()) < 0) {
                throw new JobException("Balance " + tenant.getBalance() + " of tenant " + tenant.getName()
                        + " does not cover statement " + statement.getId() + " of " + statement.getAmount());
            }
            tenant.setBalance(tenant.getBalance().subtract(statement.getAmount()));
            statement.setState(AccountStatement.State.PAID);
        }
    }

    public void processPostPayment(String tenantUuid) throws JobException {
        Tenant tenant = tenantService.get(tenantUuid);
        // The LOCKED check keeps repeated runs from queueing another lock event; the event waits
        // in the queue until it is flushed.
        if (tenant.getState() != Tenant.State.LOCKED && !statements(tenant, AccountStatement.State.ISSUED).isEmpty()) {
            tenant.setState(Tenant.State.LOCKED);
            queue.add(new TenantLock(tenant.getAccountId(), TenantChange.StateChangeCause.PAYMENT_FAILURE));
        }
    }

    @SuppressWarnings("unchecked")
    private List<AccountStatement> statements(Tenant tenant, AccountStatement.State state) {
        // Ordered by periodStart so payment settles the oldest period first.
        return sessionFactory.getCurrentSession()
                .createQuery("from AccountStatement where tenant = :t and state = :s order by periodStart")
                .setParameter("t", tenant).setParameter("s", state).list();
    }
}
