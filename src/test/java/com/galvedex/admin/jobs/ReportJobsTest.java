/*
 * Tests two scheduled reporting jobs. The monthly custom report job gets two reports writing to
 * one temp folder, one valid and one querying a missing table. The test expects only the valid
 * CSV, holding the seeded tenant, and an ERRORED job status naming the failed report. The daily
 * registration job is pointed at a temp folder through a configuration property that is changed,
 * cache-cleared and restored around the run. The test then checks that the CSV holds only
 * yesterday's tenant and that a mail with the file attached arrives.
 */
package com.galvedex.admin.jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galvedex.admin.AdminServerTestBase;
import com.galvedex.model.ConfigurationProperty;
import com.galvedex.model.CustomReport;
import com.galvedex.model.ScheduledCustomReports;
import com.galvedex.model.Tenant;
import com.galvedex.service.ConfigurationService;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.apache.commons.lang.time.DateUtils;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

public class ReportJobsTest extends AdminServerTestBase {

    /**
     * Suffix shared by every name in a test, so rows from other runs are not matched.
     */
    private final long n = System.nanoTime();

    @Autowired
    private ConfigurationService configurationService;

    @Test
    public void reportJobWritesLastMonthsRowsAndRecordsAFailingReport() throws Exception {
        // Day 15 of last month stays inside that month whatever today is; from 31 March, addMonths
        // gives the end of February and setDays gives the 15th.
        Date lastMonth = DateUtils.setDays(DateUtils.addMonths(new Date(), -1), 15);
        File folder = Files.createTempDirectory("reports").toFile();
        // The job fills :month and :year with last month's values; the query also keys on the
        // unique account id, so only this tenant appears.
        persist(tenant("rpt" + n, lastMonth), scheduled("ok" + n, "select accountId, state from tenants where"
                + " accountId = 'rpt" + n + "' and month(createdAt) = :month and year(createdAt) = :year", folder),
                scheduled("bad" + n, "select x from no_such_table where :month = :year", folder));

        runJob("reportJob");

        // Only the valid report writes a file, named after the report plus _1.csv; the failing one
        // leaves nothing.
        assertArrayEquals(new String[] { "ok" + n + "_1.csv" }, folder.list());
        // A header built from the column names, then one row per result.
        assertEquals("accountId,state\nrpt" + n + ",NEW\n",
                new String(Files.readAllBytes(new File(folder, "ok" + n + "_1.csv").toPath()), "UTF-8"));
        // Newest MONTHLY_CUSTOM status row; one failing report is enough to mark the run ERRORED.
        Object[] status = (Object[]) query("select state, description from JobStatus where jobName = 'MONTHLY_CUSTOM' order by id desc").get(0);
        assertEquals("ERRORED", status[0]);
        assertTrue(status[1].toString().contains("bad" + n + ": failure"));
    }

    @Test
    public void dailyRegistrationReportWritesAndMailsTheDaysRegistrations() throws Exception {
        // Truncated to midnight, so the three tenants fall on yesterday at noon, the whole day
        // before and today.
        Date today = DateUtils.truncate(new Date(), Calendar.DATE);
        Date yesterday = DateUtils.addDays(today, -1);
        Date dayBefore = DateUtils.addDays(yesterday, -1);
        // Only tenant a, created yesterday at noon, falls inside the reported day; b comes before
        // it and c after it.
        persist(tenant("reg" + n + "a", DateUtils.addHours(yesterday, 12)), tenant("reg" + n + "b", dayBefore),
                tenant("reg" + n + "c", today));
        File folder = Files.createTempDirectory("registrations").toFile();
        ConfigurationProperty path = (ConfigurationProperty) query("from ConfigurationProperty where name = ?",
                "reports.daily.registration.reportpath").get(0);
        String before = path.getValue();
        try {
            // setPath also clears the cached value; otherwise the job could still read the old
            // path.
            setPath(path, folder.getPath());
            runJob("dailyRegistrationReport");
        } finally {
            setPath(path, before);
        }
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        // The name spans from the day before yesterday to yesterday.
        File file = new File(folder, "registrations_" + day.format(dayBefore) + "_" + day.format(yesterday) + ".csv");
        String csv = new String(Files.readAllBytes(file.toPath()), "UTF-8");
        // Tenant a has no name, username or email, hence four commas between its account id and
        // its creation time.
        assertTrue(csv, csv.startsWith("accountId,name,username,email,createdAt\n") && !csv.contains("reg" + n + "b")
                && !csv.contains("reg" + n + "c") && csv.contains("\nreg" + n + "a,,,," + day.format(yesterday) + " 12:00:00\n"));
        MimeMessage mail = awaitMail(1)[0];
        assertEquals("reports@galvedex.local", mail.getAllRecipients()[0].toString());
        // The CSV goes out as body part 1 of the multipart mail, under the same file name.
        assertEquals(file.getName(), ((MimeMultipart) mail.getContent()).getBodyPart(1).getFileName());
    }

    private void setPath(ConfigurationProperty path, String value) {
        path.setValue(value);
        persist(path);
        // The value is cached by key, so the cache is cleared after each change.
        configurationService.clearConfigurationCacheByKey(false, path.getName());
    }

    private Tenant tenant(String accountId, Date createdAt) {
        Tenant tenant = new Tenant();
        tenant.setAccountId(accountId);
        tenant.setState(Tenant.State.NEW);
        tenant.setCreatedAt(createdAt);
        return tenant;
    }

    /**
     * Persists the report first so the schedule can refer to it; the MONTHLY schedule is returned
     * unsaved, for the caller to persist.
     */
    private ScheduledCustomReports scheduled(String name, String sql, File folder) {
        CustomReport report = new CustomReport();
        report.setName(name);
        report.setQuery(sql);
        persist(report);
        ScheduledCustomReports scheduled = new ScheduledCustomReports();
        scheduled.setType("MONTHLY");
        scheduled.setCustomReport(report);
        scheduled.setDestinationDirectory(folder.getPath());
        return scheduled;
    }
}
