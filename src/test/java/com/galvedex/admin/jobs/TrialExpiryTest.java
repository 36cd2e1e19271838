/*
 * Seeds trial accounts of several states and expiry dates, runs the trialExpiry job once, then
 * checks each trial's and tenant's state and which owners were mailed. The helpers only queue
 * entities in rows for one persist call. Every account id, user name and address ends in the
 * nanoTime suffix n, and mailed matches on that address.
 */
package com.galvedex.admin.jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galvedex.admin.AdminServerTestBase;
import com.galvedex.model.CurrencyValue;
import com.galvedex.model.Tenant;
import com.galvedex.model.TrialAccount;
import com.galvedex.model.TrialAccount.State;
import com.galvedex.model.User;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.mail.internet.MimeMessage;

import org.apache.commons.lang.time.DateUtils;
import org.junit.Test;

public class TrialExpiryTest extends AdminServerTestBase {

    private final long n = System.nanoTime();
    private final CurrencyValue usd = new CurrencyValue();
    private final List<Object> rows = new ArrayList<Object>();

    @Test
    public void suspendsWarnsAndTerminatesTrialsOverPages() throws Exception {
        usd.setCurrencyCode("USD");
        rows.add(usd);
        Tenant shared = tenant("fill");
        // Fifty trials of one tenant, 31 days past expiry. The count query after the run requires
        // every one of them to be terminated, not just a first page.
        for (int i = 0; i < 50; i++) {
            trial(shared, State.SUSPENDED, -31);
        }
        // Day offsets count from now: an active trial that expired yesterday, one expiring in two
        // days, and suspended ones 10 and 31 days past expiry. Every tenant starts ACTIVE.
        TrialAccount expired = trial(tenant("exp"), State.ACTIVE, -1);
        TrialAccount near = trial(tenant("near"), State.ACTIVE, 2);
        TrialAccount recent = trial(tenant("rec"), State.SUSPENDED, -10);
        TrialAccount old = trial(tenant("old"), State.SUSPENDED, -31);
        persist(rows.toArray());

        runJob("trialExpiry");

        assertArrayEquals(new Object[] { State.SUSPENDED, Tenant.State.SUSPENDED }, states(expired));
        assertArrayEquals(new Object[] { State.ACTIVE, Tenant.State.ACTIVE }, states(near));
        // Ten days after expiry the trial stays suspended and its tenant stays ACTIVE; at 31 days
        // both become TERMINATED.
        assertArrayEquals(new Object[] { State.SUSPENDED, Tenant.State.ACTIVE }, states(recent));
        assertArrayEquals(new Object[] { State.TERMINATED, Tenant.State.TERMINATED }, states(old));
        assertEquals(0L, query("select count(*) from TrialAccount where tenant = ? and state <> 'TERMINATED'", shared).get(0));
        // Up to 200 polls of 100 ms each, about 20 s. && skips the near check if the expired owner
        // got nothing.
        assertTrue(mailed("exp", 200) && mailed("near", 200));
        assertFalse(mailed("old", 1) || mailed("rec", 1));
    }

    private Tenant tenant(String name) {
        Tenant tenant = new Tenant();
        tenant.setAccountId(name + n);
        tenant.setState(Tenant.State.ACTIVE);
        tenant.setCurrency(usd);
        User user = new User();
        user.setUserName(name + n);
        user.setEmail(name + n + "@example.com");
        user.setTenant(tenant);
        tenant.setOwner(user);
        rows.add(tenant);
        rows.add(user);
        return tenant;
    }

    private TrialAccount trial(Tenant tenant, State state, int days) {
        TrialAccount trial = new TrialAccount();
        trial.setTenant(tenant);
        trial.setState(state);
        trial.setExpiryDate(DateUtils.addDays(new Date(), days));
        rows.add(trial);
        return trial;
    }

    private Object[] states(TrialAccount trial) {
        return (Object[]) query("select state, tenant.state from TrialAccount where id = ?", trial.getId()).get(0);
    }

    /**
     * Checks MAIL's received messages up to tries times, sleeping 100 ms after every pass without
     * a match, so tries of 1 is a single look. Only each message's first recipient is compared.
     */
    private boolean mailed(String name, int tries) throws Exception {
        for (int i = 0; i < tries; i++, Thread.sleep(100)) {
            for (MimeMessage mail : MAIL.getReceivedMessages()) {
                if (mail.getAllRecipients()[0].toString().equals(name + n + "@example.com")) {
                    return true;
                }
            }
        }
        return false;
    }
}
