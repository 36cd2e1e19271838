/*
 * Tests the mediation reports job, which turns tenant daily usage into files and moves them to a
 * transfer folder. Before each test a channel, an account type and a tenant sharing one unique
 * name are saved. They come with two usage rows, yesterday's and the day before's, and a config
 * set naming the file pattern, the work folder and the transfer folder. Each test sets the global
 * mediation_reports_required value through runWithReportsRequired, runs the job and inspects the
 * transfer folder; the old value is put back afterwards.
 */
package com.galvedex.admin.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galvedex.admin.AdminServerTestBase;
import com.galvedex.model.AccountType;
import com.galvedex.model.Channel;
import com.galvedex.model.MediationConfiguration;
import com.galvedex.model.MediationConfiguration.MediationProperty;
import com.galvedex.model.Tenant;
import com.galvedex.usage.model.TenantDailyUsage;

import java.io.File;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import org.apache.commons.lang.time.DateUtils;
import org.junit.Before;
import org.junit.Test;

public class MediationReportsTest extends AdminServerTestBase {

    /**
     * nanoTime keeps names and the config set id unique, so rows left by other runs do not match.
     */
    private final String name = "med" + System.nanoTime();
    /**
     * Config set id given to every property this test creates.
     */
    private final Long configSet = System.nanoTime();
    private final Channel channel = new Channel();
    private final Tenant tenant = new Tenant();
    private File transfer;

    @Before
    public void seedConfigSetWithUsage() throws Exception {
        channel.setName(name);
        AccountType type = new AccountType();
        type.setName(name + "t");
        tenant.setAccountId(name);
        tenant.setState(Tenant.State.NEW);
        tenant.setSourceChannel(channel);
        tenant.setAccountType(type);
        transfer = Files.createTempDirectory("transfer").toFile();
        // Usage at -1 day is yesterday's and should be reported; the -2 row should not appear. The
        // expected file name below shows what the format yields: channel name, account type name
        // and a five-digit sequence.
        persist(channel, type, tenant, usage(-1, "vm", "3.5"), usage(-2, "disk", "7"),
                property(MediationProperty.transformation_file_format, "med-CN-AT-SEQ"),
                property(MediationProperty.transformation_file_directory, Files.createTempDirectory("med").toString()),
                property(MediationProperty.transfer_directory, transfer.getPath()));
    }

    @Test
    public void writesYesterdaysUsageThroughTheTemplateAndTransfersIt() throws Exception {
        runWithReportsRequired("true");
        // First file of the sequence for this channel and account type, e.g.
        // med-med123-med123t-00001.csv.
        File file = new File(transfer, "med-" + name + "-" + name + "t-00001.csv");
        String yesterday = new SimpleDateFormat("yyyy-MM-dd").format(DateUtils.addDays(new Date(), -1));
        // Only the header and yesterday's vm row are expected; the disk row from the day before is
        // left out.
        assertEquals(Arrays.asList("accountId,usageDate,usageType,quantity", name + "," + yesterday + ",vm,3.5"),
                Files.readAllLines(file.toPath(), StandardCharsets.UTF_8));
    }

    @Test
    public void configSetWithAChannelAndNoAccountTypeReportsTheChannel() throws Exception {
        // Clearing the account type on every property of the set leaves only the channel to match,
        // so the account type drops out of the file name.
        for (Object c : query("from MediationConfiguration where configSetId = ?", configSet)) {
            ((MediationConfiguration) c).setAccountType(null);
            persist(c);
        }
        runWithReportsRequired("true");
        assertTrue(new File(transfer, "med-" + name + "-00001.csv").exists());
    }

    @Test
    public void failingTemplateTransfersNothing() throws Exception {
        File template = File.createTempFile("broken", ".ftl");
        // The second expression names a value the job does not supply, so rendering is expected to
        // fail.
        Files.write(template.toPath(), "${usages?size}\n${nosuch}".getBytes(StandardCharsets.UTF_8));
        MediationConfiguration definition = property(MediationProperty.transformation_definition_file, template.getPath());
        persist(definition);
        try {
            runWithReportsRequired("true");
        } finally {
            // Points the definition back at the default template path so it does not break later
            // runs.
            definition.setPropertyValue("mediation/usage.ftl");
            persist(definition);
        }
        // A failed render must leave the transfer folder empty rather than holding a partial file.
        assertEquals(0, transfer.list().length);
    }

    @Test
    public void doesNothingWhenReportsAreSwitchedOff() throws Exception {
        runWithReportsRequired("false");
        assertEquals(0, transfer.list().length);
    }

    private void runWithReportsRequired(String value) throws Exception {
        // The switch is the global row with a null config set id, shared by all tests, so it is
        // saved, changed and restored around each run.
        MediationConfiguration required = (MediationConfiguration) query("from MediationConfiguration where configSetId "
                + "is null and property = ?", MediationProperty.mediation_reports_required).get(0);
        String old = required.getPropertyValue();
        required.setPropertyValue(value);
        persist(required);
        try {
            runJob("mediationReports");
        } finally {
            required.setPropertyValue(old);
            persist(required);
        }
    }

    private TenantDailyUsage usage(int days, String type, String quantity) {
        TenantDailyUsage usage = new TenantDailyUsage();
        usage.setTenant(tenant);
        // days is an offset from now, e.g. -1 for yesterday.
        usage.setUsageDate(DateUtils.addDays(new Date(), days));
        usage.setUsageType(type);
        usage.setQuantity(new BigDecimal(quantity));
        return usage;
    }

    private MediationConfiguration property(MediationProperty property, String value) {
        MediationConfiguration c = new MediationConfiguration();
        c.setConfigSetId(configSet);
        c.setChannel(channel);
        // The account type is matched by name, the same name given to the AccountType in setup.
        c.setAccountType(name + "t");
        c.setProperty(property);
        c.setPropertyValue(value);
        return c;
    }
}
