package com.galvedex.admin.jobs;

import static org.junit.Assert.assertTrue;

import com.galvedex.admin.AdminServerTestBase;
import com.galvedex.model.User;
import com.pelvaro.cpbm.consistencychecker.ConsistencyChecker;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.StringWriter;

import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.junit.Test;

public class ConsistencyCheckerTest extends AdminServerTestBase {

    @Test
    public void jobLogsTheCountOfASeededInconsistency() throws Exception {
        User orphan = new User();
        orphan.setUserName("orphan" + System.nanoTime());
        persist(orphan);
        StringWriter log = new StringWriter();
        WriterAppender appender = new WriterAppender(new SimpleLayout(), log);
        Logger.getLogger(ConsistencyChecker.class).addAppender(appender);
        try {
            runJob("consistencyCheckerJob");
        } finally {
            Logger.getLogger(ConsistencyChecker.class).removeAppender(appender);
        }
        Object orphans = query("select count(*) from User where tenant is null").get(0);
        assertTrue(log.toString(), log.toString().contains("users_without_tenant: " + orphans + " inconsistencies"));
        assertTrue(log.toString().contains("statements_with_negative_amount: "));
    }

    @Test
    public void upgradeFeasibilityEvaluatorPrintsTheReportOfItsDatabase() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream report = new ByteArrayOutputStream();
        System.setOut(new PrintStream(report, true));
        try {
            UpgradeFeasibilityEvaluator.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        assertTrue(report.toString(), report.toString().startsWith("Consistency report for jdbc:mariadb://127.0.0.1:3306/portal?"));
        assertTrue(report.toString().contains("\ntenants_without_owner: "));
        assertTrue(report.toString().contains("\nactive_trials_of_terminated_tenants: "));
    }
}
