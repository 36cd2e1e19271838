/*
 * Runs the daily billing job and the usage process through the scheduler over tenants, statements,
 * subscriptions and service instances built here, then checks the rows they leave. Usage is read
 * by stubs.FileCloudConnector from CSV files that instance writes to a temp folder, and usage,
 * marker and statements turn query results into compact strings to compare. Names carry the
 * nanoTime suffix id and record dates come from day, so expected values are built the same way.
 * Settings or balances a test changes are put back in finally blocks.
 */
package com.galvedex.admin.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galvedex.admin.AdminServerTestBase;
import com.galvedex.model.AccountStatement;
import com.galvedex.model.ConfigurationProperty;
import com.galvedex.model.CurrencyValue;
import com.galvedex.model.JobStatus;
import com.galvedex.model.ProductBundle;
import com.galvedex.model.ProductBundleRevision;
import com.galvedex.model.RateCardCharge;
import com.galvedex.model.RateCardComponent;
import com.galvedex.model.ServiceInstance;
import com.galvedex.model.Subscription;
import com.galvedex.model.Tenant;
import com.galvedex.model.TenantHandle;
import com.galvedex.model.User;
import com.galvedex.service.ConfigurationService;

import java.io.File;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.apache.commons.lang.time.DateUtils;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * DailyBillingJob (J1) and UsageProcess (J2), run through the scheduler.
 */
public class UsageAndBillingJobsTest extends AdminServerTestBase {

    private final long id = System.nanoTime();
    /**
     * Start of the current month. Last month's statement and the bundle revision start are placed
     * relative to it.
     */
    private final Date month = DateUtils.truncate(new Date(), Calendar.MONTH);

    @Autowired
    private ConfigurationService configurationService;

    @Test
    public void dailyBillingJobAndUsageProcessCollectEachRecordOnce() throws Exception {
        String a = tenant("ua", Tenant.State.ACTIVE, 40, null).getAccountId();
        Tenant tb = tenant("ub", Tenant.State.ACTIVE, 40, null);
        String b = tb.getAccountId();
        ServiceInstance plain = instance("usage.csv", "p1," + a + ",cpu,2," + day(-2) + "\np2," + a + ",cpu,3," + day(-2)
                + "\np3," + b + ",cpu,4," + day(-1) + "\np4," + a + ",cpu,1," + day(0));
        // The empty "tenant-based" file switches the connector to tenant-based collection. Only
        // vm1 is ACTIVE, and t2 is account a's, though only b is linked below.
        ServiceInstance based = instance("tenant-based", "", "resources.csv", "vm1,ACTIVE," + b + "\nvm2,TERMINATED," + b,
                "usage.csv", "t1," + b + ",disk,5," + day(-1) + "\nt2," + a + ",disk,7," + day(-1));
        TenantHandle handle = new TenantHandle();
        handle.setTenant(tb);
        handle.setServiceInstance(based);
        persist(handle);
        // p1 and p2 sum to 5.0000 on one day. p4, dated today, lies after the billing job's end
        // date and only comes in with usageProcess.
        String plainUsage = "[" + a + ":cpu:5.0000:" + day(-2) + ", " + b + ":cpu:4.0000:" + day(-1) + "]";
        String inventory = "[" + b + ":resource:1.0000:" + day(-1);
        // Three runs check that nothing is collected twice. The first records only yesterday's
        // inventory (vm1, one unit) and leaves the marker "inventory:<yesterday>:". The later runs
        // add t1's 5 disk once and move b's marker to t2, which is read but skipped as a's record.
        for (int run = 1; run <= 3; run++) {
            runJob("dailyBillingJob");
            assertEquals(plainUsage, usage(plain));
            assertEquals("p3", marker(plain, "is null"));
            assertEquals(inventory + (run == 1 ? "" : ", " + b + ":disk:5.0000:" + day(-1)) + "]", usage(based));
            assertEquals(run == 1 ? "inventory:" + day(-1) + ":" : "t2", marker(based, "= " + tb.getId()));
        }
        String basedUsage = usage(based);
        runJob("usageProcess");
        assertEquals(plainUsage.replace("]", ", " + a + ":cpu:1.0000:" + day(0) + "]"), usage(plain));
        assertEquals("p4", marker(plain, "is null"));
        assertEquals(basedUsage, usage(based));
    }

    @Test
    public void usageProcessAdvancesTheInstanceMarkerAcrossBatches() throws Exception {
        String a = tenant("up", Tenant.State.NEW, 40, null).getAccountId();
        String csv = "";
        // u1..u5 carry 1..5 units dated yesterday, and u6 is dated tomorrow. With the connector's
        // batch size of 2 the process needs three batches, so marker u5 and the sum 15 prove it
        // kept going and stopped at u6.
        for (int i = 1; i <= 5; i++) {
            csv += "u" + i + "," + a + ",net," + i + "," + day(-1) + "\n";
        }
        ServiceInstance instance = instance("usage.csv", csv + "u6," + a + ",net,6," + day(1));
        runJob("usageProcess");
        assertEquals("u5", query("select usageMarker from ServiceInstance where id = ?", instance.getId()).get(0));
        assertEquals("[" + a + ":net:15.0000:" + day(-1) + "]", usage(instance));
    }

    @Test
    public void billsActiveSubscriptionsPaysFromBalanceAndLocksShortTenants() throws Exception {
        CurrencyValue usd = currency("USD");
        // Each tenant starts with last month's OPEN statement of 40. A balance of 10 cannot cover
        // it, and the NEW tenant is not billed.
        Tenant paying = tenant("pay", Tenant.State.ACTIVE, 1000, usd);
        Tenant shortOf = tenant("short", Tenant.State.ACTIVE, 10, usd);
        Tenant fresh = tenant("new", Tenant.State.NEW, 1000, usd);
        ProductBundle bundle = new ProductBundle();
        ProductBundleRevision revision = new ProductBundleRevision();
        revision.setProductBundle(bundle);
        revision.setStartDate(DateUtils.addDays(month, -40));
        // USD 30 recurring, EUR 99 recurring and USD 5 one-off; the tenants use USD.
        revision.getRateCardCharges().add(charge(usd, 30, true));
        revision.getRateCardCharges().add(charge(currency("EUR"), 99, true));
        revision.getRateCardCharges().add(charge(usd, 5, false));
        persist(bundle, revision);
        subscription(paying, bundle, Subscription.State.ACTIVE, revision.getStartDate());
        subscription(paying, bundle, Subscription.State.ACTIVE, new Date());
        subscription(paying, bundle, Subscription.State.CANCELED, new Date());
        try {
            runJob("dailyBillingJob");
            // Last month's 40 is PAID from the balance (1000 - 40 = 960). The new 65 is 30 + 30
            // recurring for the two active subscriptions plus one 5; the EUR charge and the
            // canceled subscription add nothing.
            assertEquals("[PAID:40.0000, OPEN:65.0000]", statements(paying));
            assertEquals(960, ((BigDecimal) query("select balance from Tenant where id = ?", paying.getId()).get(0)).intValue());
            // With 10 against 40 the statement stays ISSUED, and the tenant is LOCKED and mailed.
            // The job reports PARTIAL_ERROR naming the tenant, and its new statement is 0 because
            // it has no subscriptions.
            assertEquals("[ISSUED:40.0000, OPEN:0.0000]", statements(shortOf));
            assertEquals(Tenant.State.LOCKED, query("select state from Tenant where id = ?", shortOf.getId()).get(0));
            String owner = shortOf.getOwner().getEmail();
            for (int i = 0; i < 100 && MAIL.getReceivedMessagesForDomain(owner).length == 0; i++) {
                Thread.sleep(200);
            }
            assertEquals("Your account is locked", MAIL.getReceivedMessagesForDomain(owner)[0].getSubject());
            JobStatus status = (JobStatus) query("from JobStatus where jobName = 'MANAGER' order by id desc").get(0);
            assertEquals("PARTIAL_ERROR", status.getState());
            assertTrue(status.getDescription().contains(shortOf.getName()));
            assertEquals("[OPEN:40.0000]", statements(fresh));
            assertEquals(0L, query("select count(*) from AccountStatement where tenant.accountId = '00000000'").get(0));
        } finally {
            // The tenant stays in the database, and a balance of 1000 keeps later billing runs
            // from failing on it again.
            shortOf.setBalance(new BigDecimal(1000));
            persist(shortOf);
        }
    }

    @Test
    public void nothingRunsWhenTheJobManagerIsDisabled() throws Exception {
        String count = "select count(*) from JobStatus where jobName = 'MANAGER'";
        Object before = query(count).get(0);
        ConfigurationProperty enabled = (ConfigurationProperty) query("from ConfigurationProperty where name = ?",
                "com.pelvaro.cpbm.portal.jobs.enableJobManager").get(0);
        String value = enabled.getValue();
        try {
            // The finally block restores the old value even when the assertion fails, so later
            // tests keep a working job manager.
            setValue(enabled, "false");
            runJob("dailyBillingJob");
            assertEquals(before, query(count).get(0));
        } finally {
            setValue(enabled, value);
        }
    }

    /**
     * Clearing the key from the configuration cache makes the next read see the persisted value.
     */
    private void setValue(ConfigurationProperty property, String value) {
        property.setValue(value);
        persist(property);
        configurationService.clearConfigurationCacheByKey(false, property.getName());
    }

    /**
     * Also saves an OPEN statement of 40 covering the previous calendar month, which the billing
     * test expects to be settled.
     */
    private Tenant tenant(String name, Tenant.State state, int balance, CurrencyValue currency) {
        Tenant tenant = new Tenant();
        tenant.setAccountId(name + id);
        tenant.setName(name + id);
        tenant.setState(state);
        tenant.setBalance(new BigDecimal(balance));
        tenant.setCurrency(currency);
        User owner = new User();
        owner.setUserName(name + id);
        owner.setEmail(name + id + "@example.com");
        owner.setLocale(Locale.US);
        tenant.setOwner(owner);
        AccountStatement last = new AccountStatement();
        last.setTenant(tenant);
        last.setPeriodStart(DateUtils.addMonths(month, -1));
        last.setPeriodEnd(month);
        last.setAmount(new BigDecimal(40));
        last.setState(AccountStatement.State.OPEN);
        persist(tenant, owner, last);
        return tenant;
    }

    /**
     * State:amount pairs in period order, with last month's first. Amounts print with four
     * decimals, for example 40.0000.
     */
    private String statements(Tenant tenant) {
        return query("select concat(s.state, ':', s.amount) from AccountStatement s where s.tenant.id = ? order by s.periodStart",
                tenant.getId()).toString();
    }

    private RateCardCharge charge(CurrencyValue currency, int price, boolean recurring) {
        RateCardCharge charge = new RateCardCharge();
        charge.setRateCardComponent(new RateCardComponent());
        charge.getRateCardComponent().setRecurring(recurring);
        charge.setCurrencyValue(currency);
        charge.setPrice(new BigDecimal(price));
        persist(charge.getRateCardComponent(), charge);
        return charge;
    }

    private void subscription(Tenant tenant, ProductBundle bundle, Subscription.State state, Date activationDate) {
        Subscription subscription = new Subscription();
        subscription.setTenant(tenant);
        subscription.setProductBundle(bundle);
        subscription.setState(state);
        subscription.setActivationDate(activationDate);
        persist(subscription);
    }

    /**
     * Takes alternating names and contents, for example ("usage.csv", csv), writes them into a new
     * temp folder and points a stub-connector instance at it. An odd count throws
     * ArrayIndexOutOfBoundsException. Empty content still creates the file, which is all
     * "tenant-based" needs.
     */
    private ServiceInstance instance(String... files) throws Exception {
        File folder = Files.createTempDirectory("i4-billing").toFile();
        for (int i = 0; i < files.length; i += 2) {
            Files.write(new File(folder, files[i]).toPath(), files[i + 1].getBytes("UTF-8"));
        }
        ServiceInstance instance = new ServiceInstance();
        instance.setConnectorClass("stubs.FileCloudConnector");
        instance.setConfiguration(folder.getPath());
        persist(instance);
        return instance;
    }

    private String usage(ServiceInstance instance) {
        return query("select concat(u.tenant.accountId, ':', u.usageType, ':', u.quantity, ':', u.usageDate)"
                + " from TenantDailyUsage u where u.serviceInstance.id = ? order by u.id", instance.getId()).toString();
    }

    /**
     * tenant is an HQL fragment: "is null" selects the instance-wide marker, and "= <tenant id>"
     * selects one tenant's marker. With no row, get(0) throws.
     */
    private Object marker(ServiceInstance instance, String tenant) {
        return query("select marker from ServiceInstanceUsageMarker where serviceInstance.id = ? and tenant.id " + tenant,
                instance.getId()).get(0);
    }

    /**
     * Today plus offset days as yyyy-MM-dd, the format the connector parses from usage.csv.
     */
    private static String day(int offset) {
        return new SimpleDateFormat("yyyy-MM-dd").format(DateUtils.addDays(new Date(), offset));
    }
}
