/*
 * Covers the consistency-checker job and the standalone upgrade feasibility evaluator. The job
 * test seeds a user with no tenant and captures the checker's log4j output through a temporary
 * appender. It expects the logged count to match a direct query. Another test points the
 * configured portal schema at a name that does not exist and expects runJob to return a non-null
 * result. The evaluator is run in-process with System.out redirected, to read its report, and in a
 * child JVM started in an empty folder, where it must exit with status 1 and mention its
 * properties file.
 */
package com.galvedex.admin.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.galvedex.admin.AdminServerTestBase;
import com.galvedex.model.User;
import com.galvedex.portal.config.Configuration;
import com.pelvaro.cpbm.consistencychecker.ConsistencyChecker;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.StringWriter;
import java.nio.file.Files;

import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.util.ReflectionTestUtils;

public class ConsistencyCheckerTest extends AdminServerTestBase {

    @Autowired
    private Configuration config;

    @Test
    public void jobLogsTheCountOfASeededInconsistency() throws Exception {
        User orphan = new User();
        // A user without a tenant ensures at least one users_without_tenant inconsistency.
        orphan.setUserName("orphan" + System.nanoTime());
        persist(orphan);
        StringWriter log = new StringWriter();
        WriterAppender appender = new WriterAppender(new SimpleLayout(), log);
        // The appender is attached to the checker's logger only for this run and is detached in
        // finally.
        Logger.getLogger(ConsistencyChecker.class).addAppender(appender);
        try {
            runJob("consistencyCheckerJob");
        } finally {
            Logger.getLogger(ConsistencyChecker.class).removeAppender(appender);
        }
        // The count is read after the run and covers the whole table, orphans from other tests
        // included, so the log must report that same total.
        Object orphans = query("select count(*) from User where tenant is null").get(0);
        assertTrue(log.toString(), log.toString().contains("users_without_tenant: " + orphans + " inconsistencies"));
        assertTrue(log.toString().contains("statements_with_negative_amount: "));
    }

    @Test
    public void jobFailsWhenItsDatabaseIsMissing() throws Exception {
        String schema = config.getPortalSchemaName();
        // Sets the private field through reflection; it is restored in finally because the same
        // bean serves later tests.
        ReflectionTestUtils.setField(config, "portalSchemaName", "missing" + System.nanoTime());
        try {
            // A failed run is expected to come back as a non-null result from runJob.
            assertNotNull(runJob("consistencyCheckerJob"));
        } finally {
            ReflectionTestUtils.setField(config, "portalSchemaName", schema);
        }
    }

    @Test
    public void upgradeFeasibilityEvaluatorPrintsTheReportOfItsDatabase() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream report = new ByteArrayOutputStream();
        // Autoflush is on, so everything printed is in the buffer when it is checked.
        System.setOut(new PrintStream(report, true));
        try {
            UpgradeFeasibilityEvaluator.main(new String[0]);
        } finally {
            // Restored in finally so a failure does not leave standard output captured.
            System.setOut(out);
        }
        assertTrue(report.toString(), report.toString().startsWith("Consistency report for jdbc:mariadb://127.0.0.1:3306/portal?"));
        assertTrue(report.toString().contains("\ntenants_without_owner: "));
        assertTrue(report.toString().contains("\nactive_trials_of_terminated_tenants: "));
    }

    @Test
    public void upgradeFeasibilityEvaluatorFailsOutsideTheProjectRoot() throws Exception {
        File folder = Files.createTempDirectory("p2").toFile();
        File output = new File(folder, "output.txt");
        // Same JVM and classpath, but the working directory is the empty temp folder, and stderr
        // is merged into the output file.
        Process run = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
                System.getProperty("java.class.path"), UpgradeFeasibilityEvaluator.class.getName()).directory(folder)
                .redirectErrorStream(true).redirectOutput(output).start();
        assertEquals(1, run.waitFor());
        assertTrue(new String(Files.readAllBytes(output.toPath())).contains("ConsistencyChecker.properties"));
    }
}
