/*
 * Runs the billing export job over freshly seeded account statements and checks the CSV file it
 * writes. One tenant with a unique account id gets five paid statements. The test then expects one
 * file line per statement row in the whole table, a matching line for each seeded statement, and a
 * COMPLETED status on the newest run of the job.
 */
package com.galvedex.admin.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galvedex.admin.AdminServerTestBase;
import com.galvedex.model.AccountStatement;
import com.galvedex.model.Tenant;

import java.io.File;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Value;

public class BillingExportJobTest extends AdminServerTestBase {

    @Value("${billing.export.dir}")
    private String exportDir;

    @Test
    public void writesEveryAccountStatementAcrossBatchesToTheStreamFile() throws Exception {
        Tenant tenant = new Tenant();
        // nanoTime keeps the account id unique across runs that share the database.
        tenant.setAccountId("export" + System.nanoTime());
        tenant.setState(Tenant.State.NEW);
        persist(tenant);
        AccountStatement[] statements = new AccountStatement[5];
        for (int i = 0; i < statements.length; i++) {
            statements[i] = new AccountStatement();
            statements[i].setTenant(tenant);
            // Amounts are 0.2500 through 4.2500; the expected line uses getAmount(), so the file
            // must print the same four-digit scale.
            statements[i].setAmount(new BigDecimal(i + ".2500"));
            statements[i].setState(AccountStatement.State.PAID);
            persist(statements[i]);
        }

        runJob("billingExportJob");

        List<String> lines = Files.readAllLines(new File(exportDir, "accountStatements.csv").toPath(), StandardCharsets.UTF_8);
        // The line count is compared with every statement in the table, not only the five seeded
        // here, and it leaves no room for a header line.
        assertEquals(query("select count(*) from AccountStatement").get(0), (long) lines.size());
        for (AccountStatement s : statements) {
            // Expected layout is id, account id, two empty fields, amount and state, e.g.
            // 7,export123,,,2.2500,PAID.
            assertTrue(lines.contains(s.getId() + "," + tenant.getAccountId() + ",,," + s.getAmount() + ",PAID"));
        }
        // Ordering by id descending picks the most recent status row for this job.
        assertEquals("COMPLETED", query("select state from JobStatus where jobName = 'BillingExportJob' order by id desc").get(0));
    }
}
