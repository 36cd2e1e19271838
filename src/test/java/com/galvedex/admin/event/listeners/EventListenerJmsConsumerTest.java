/*
 * Sends events onto the notification queue of the running admin server and checks the mail each
 * one produces. Mails are found by first recipient and a body fragment; the test also checks what
 * the in-process topic subscriber logged. Every test builds its own tenants and users with
 * nanoTime-based ids, so tests do not see each other's rows. Several checks rely on one consumer
 * handling the queue in send order, and on polling loops that wait up to about 20 seconds.
 */
package com.galvedex.admin.event.listeners;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galvedex.admin.AdminServerTestBase;
import com.galvedex.event.AccountConverted;
import com.galvedex.event.CloudServiceActivation;
import com.galvedex.event.CorporateAccountRequestEvent;
import com.galvedex.event.DepositReceived;
import com.galvedex.event.DeviceFraudDetectionEvent;
import com.galvedex.event.EmailTemplateEvent;
import com.galvedex.event.EmailVerified;
import com.galvedex.event.EventPayload;
import com.galvedex.event.GeneratePromotionToken;
import com.galvedex.event.InvoiceEmail;
import com.galvedex.event.PaymentReceived;
import com.galvedex.event.ProvisionResourceFailedEvent;
import com.galvedex.event.SendReport;
import com.galvedex.event.SubscriptionActivation;
import com.galvedex.event.TenantActivation;
import com.galvedex.event.TenantLock;
import com.galvedex.event.TicketCreation;
import com.galvedex.event.UserCreation;
import com.galvedex.event.UserDeactivateEmail;
import com.galvedex.event.UtilitySubscriptionEvent;
import com.galvedex.event.VerifyAlertEmailRequest;
import com.galvedex.model.ChargeType;
import com.galvedex.model.ProductBundle;
import com.galvedex.model.ProductBundleRevision;
import com.galvedex.model.PromotionSignup;
import com.galvedex.model.RateCard;
import com.galvedex.model.RateCardCharge;
import com.galvedex.model.RateCardComponent;
import com.galvedex.model.ServiceInstance;
import com.galvedex.model.ServiceResourceType;
import com.galvedex.model.Subscription;
import com.galvedex.model.SubscriptionHandle;
import com.galvedex.model.Tenant;
import com.galvedex.model.TenantChange;
import com.galvedex.model.User;
import com.galvedex.model.UserAlertPreferences;
import com.icegreen.greenmail.util.GreenMailUtil;

import java.io.File;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.time.DateUtils;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.WriterAppender;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import stubs.LoggingTopicSubscriber;

public class EventListenerJmsConsumerTest extends AdminServerTestBase {

    /**
     * Collects whatever LoggingTopicSubscriber logs during one test; JUnit makes a fresh instance,
     * and so a fresh writer, per test.
     */
    private final StringWriter subscriberLog = new StringWriter();
    private final WriterAppender subscriber = new WriterAppender(new PatternLayout(), subscriberLog);

    @Before
    public void logSubscriber() {
        // Attached before each test so that lines the subscriber logs, such as "received
        // PaymentReceived", land in subscriberLog.
        Logger.getLogger(LoggingTopicSubscriber.class).addAppender(subscriber);
    }

    @After
    public void stopLoggingSubscriber() {
        // Detached after each test; otherwise appenders from earlier tests would keep writing to
        // old writers.
        Logger.getLogger(LoggingTopicSubscriber.class).removeAppender(subscriber);
    }

    @Test
    public void accountEmailsAndSubscriberAfterUnknownAccount() throws Exception {
        // An activation for an account that does not exist goes first; the events after it must
        // still be handled.
        sendUnknownActivation();
        User user = owner("acc", Tenant.State.ACTIVE);
        String accountId = user.getTenant().getAccountId();
        UserCreation creation = new UserCreation();
        creation.setUsername(user.getUsername());
        // The custom subject and text must appear in the first mail in place of the default
        // wording.
        creation.setCustomEmailInfo(new HashMap<String, String>());
        creation.getCustomEmailInfo().put("customSubject", "Join Galvedex");
        creation.getCustomEmailInfo().put("customEmailText", "Your team waits");
        send(creation);
        EmailVerified verified = new EmailVerified();
        verified.setUserId(user.getId());
        send(verified);
        send(new TenantLock(accountId, TenantChange.StateChangeCause.PAYMENT_FAILURE));

        // Empty text matches any body, so this takes the owner's first four mails in arrival
        // order, which follows send order on the single consumer.
        List<MimeMessage> m = mails(user.getEmail(), "", 4);
        assertEquals("Join Galvedex", m.get(0).getSubject());
        assertTrue(body(m.get(0)).contains("Your team waits"));
        assertEquals("Welcome to Galvedex", m.get(1).getSubject());
        assertEquals("Your account is active", m.get(2).getSubject());
        assertEquals("Your account is locked", m.get(3).getSubject());
        // The lock mail names the account and gives the PAYMENT_FAILURE cause as a failed payment.
        assertTrue(body(m.get(3)).contains(accountId + " is locked because a payment failed"));
        // The unknown-account activation still reached the topic subscriber.
        assertTrue(subscriberLog.toString().contains("TopicSubscriber received TenantActivation"));
    }

    @Test
    public void subscriptionActivationScalesCurrentPrices() throws Exception {
        // owner() gives both tenants USD as their currency; the EUR charge does not appear in the
        // expected text.
        User user = owner("sub", Tenant.State.NEW);
        User provider = owner("sp", Tenant.State.NEW);
        ServiceInstance si = new ServiceInstance();
        si.setName("Cloud");
        // ConnectorManagementService loads this class by name, with the instance as constructor
        // argument. Its configuration is a fresh temp directory.
        si.setConnectorClass("stubs.FileCloudConnector");
        si.setConfiguration(Files.createTempDirectory("i3").toString());
        ChargeType type = new ChargeType();
        type.setName("MONTHLY");
        RateCard card = new RateCard();
        card.setChargeType(type);
        RateCardComponent recurring = new RateCardComponent();
        recurring.setRecurring(true);
        recurring.setRateCard(card);
        RateCardComponent once = new RateCardComponent();
        once.setRateCard(card);
        ProductBundle bundle = new ProductBundle();
        bundle.setName("Gold");
        bundle.setCreatedBy(provider);
        bundle.setNotificationEnabled(true);
        // Saved in this order in one transaction: the type before the card that uses it, and the
        // card before its components.
        persist(si, type, card, recurring, once, bundle);
        // Three price revisions start 9 days ago, 1 day ago and in 9 days. The expected text uses
        // only the one from 1 day ago, the latest that has already started.
        revision(bundle, -9, charge("USD", "99", recurring));
        revision(bundle, -1, charge("USD", "12.3456", recurring), charge("USD", "5.005", once), charge("EUR", "7", recurring));
        revision(bundle, 9, charge("USD", "1", recurring));
        Subscription s = new Subscription();
        s.setTenant(user.getTenant());
        s.setUser(user);
        s.setServiceInstance(si);
        s.setProductBundle(bundle);
        s.setActivationDate(new Date());
        persist(s);

        send(new SubscriptionActivation(s.getId()));
        // The bundle's creator gets a mail as well as the subscriber, since notifications are
        // enabled on the bundle.
        MimeMessage sp = mails(provider.getEmail(), "", 1).get(0);
        MimeMessage m = mails(user.getEmail(), "", 1).get(0);
        // Expected amounts: 12.3456 becomes 12.35 and 5.005 becomes 5.01, so values go to two
        // places with a half rounded up.
        String charges = "Monthly charge: 12.35 USD\nOne-time charge: 5.01 USD";
        assertEquals("Subscription to Gold on Cloud activated", sp.getSubject());
        assertTrue(body(sp).contains(charges));
        assertEquals("Galvedex: your subscription to Gold is active", m.getSubject());
        assertTrue(body(m).contains(charges));
    }

    @Test
    public void corporateAccountRequestNotifiesAliases() throws Exception {
        User user = owner("alias", Tenant.State.NEW);
        CorporateAccountRequestEvent corporate = new CorporateAccountRequestEvent();
        corporate.setTenantUuid(user.getTenant().getUuid());
        corporate.setUserUuid(user.getUuid());
        send(corporate);

        String id = user.getTenant().getAccountId();
        // One mail each goes to the sales and finance aliases, found by the account id in the
        // body.
        assertEquals(1, mails("salessupport@galvedex.local", id, 1).size());
        assertEquals(1, mails("finance@galvedex.local", id, 1).size());
        // the queue is read by one consumer: once a later event reaches the subscriber, this one is done
        sendUnknownActivation();
        // Polls up to 200 times at 100 ms, about 20 seconds, and goes on even if the marker never
        // shows; the count below then decides.
        for (int i = 0; i < 200 && !subscriberLog.toString().contains("received TenantActivation"); i++) {
            Thread.sleep(100);
        }
        // The corporate request must reach the topic subscriber exactly once.
        assertEquals(1, StringUtils.countMatches(subscriberLog.toString(), "received CorporateAccountRequestEvent"));
    }

    @Test
    public void invoiceEmailAttachesThenDeletesFile() throws Exception {
        User user = owner("inv", Tenant.State.NEW);
        File pdf = File.createTempFile("invoice", ".pdf");
        InvoiceEmail invoice = new InvoiceEmail();
        invoice.setUserName(user.getUsername());
        // Two addresses are given; the mail is found by the first one, the user's own.
        invoice.setLstUser(Arrays.asList(user.getEmail(), "cc" + user.getEmail()));
        invoice.setSubject("Invoice January");
        invoice.setInvoicePDF(pdf);
        send(invoice);

        MimeMessage mail = mails(user.getEmail(), "", 1).get(0);
        assertEquals("Invoice January", mail.getSubject());
        MimeMultipart content = (MimeMultipart) mail.getContent();
        // Part 1 must be the attachment, named like the temp file.
        assertEquals(pdf.getName(), content.getBodyPart(1).getFileName());
        // The file may be deleted some time after the mail arrives, so the test waits up to about
        // 10 seconds.
        for (int i = 0; i < 100 && pdf.exists(); i++) {
            Thread.sleep(100);
        }
        assertTrue(!pdf.exists());
    }

    @Test
    public void eachOtherEventMailsItsRecipients() throws Exception {
        User user = owner("oth", Tenant.State.ACTIVE);
        User member = owner("mem", Tenant.State.NEW);
        // The member moves into the owner's tenant; persist below saves that change along with the
        // new rows.
        member.setTenant(user.getTenant());
        String name = user.getUsername();
        String id = user.getTenant().getAccountId();
        UserAlertPreferences alert = new UserAlertPreferences();
        alert.setUser(user);
        alert.setEmailAddress("alert-" + user.getEmail());
        ServiceInstance si = new ServiceInstance();
        si.setName("Compute");
        si.setConnectorClass("stubs.FileCloudConnector");
        si.setConfiguration(Files.createTempDirectory("i3").toString());
        ServiceResourceType type = new ServiceResourceType();
        type.setResourceTypeName("VM");
        Subscription s = new Subscription();
        s.setTenant(user.getTenant());
        s.setUser(member);
        s.setServiceInstance(si);
        s.setResourceType(type);
        s.setHandle(new SubscriptionHandle());
        s.getHandle().setResourceHandle("vm-" + id);
        // Saved in one transaction before any event is built, so s.getId() and alert.getId() are
        // set when they are read below.
        persist(member, alert, si, type, s);

        VerifyAlertEmailRequest verifyAlert = new VerifyAlertEmailRequest();
        verifyAlert.setUsername(name);
        verifyAlert.setUserAlertPrefId(alert.getId());
        DeviceFraudDetectionEvent fraud = new DeviceFraudDetectionEvent();
        fraud.setLogin(name);
        DepositReceived deposit = new DepositReceived();
        deposit.setUsername(name);
        deposit.setAmount(new BigDecimal("20"));
        PaymentReceived payment = new PaymentReceived();
        payment.setUsername(name);
        payment.setAmount(new BigDecimal("30"));
        EmailTemplateEvent template = new EmailTemplateEvent();
        template.setLocale("en_US");
        template.setEmailaddress("tpl-" + user.getEmail());
        template.setRequestedTemplate("WELCOME_EMAIL");
        TicketCreation ticket = new TicketCreation();
        ticket.setUserUuid(user.getUuid());
        ticket.setTicketMap(new HashMap<String, String>());
        ticket.getTicketMap().put("subject", "Disk full");
        AccountConverted converted = new AccountConverted();
        converted.setTenantUuid(user.getTenant().getUuid());
        converted.setAccountType("Corporate");
        UserDeactivateEmail deactivate = new UserDeactivateEmail();
        deactivate.setUserUuid(member.getUuid());
        CloudServiceActivation enabled = new CloudServiceActivation();
        enabled.setAccountUuid(user.getTenant().getUuid());
        enabled.setCloudServiceInstanceUuid(si.getUuid());
        ProvisionResourceFailedEvent failed = new ProvisionResourceFailedEvent();
        failed.setSubscriptionId(s.getId());
        SendReport report = new SendReport();
        report.setUsername(name);
        report.setReportImageURL("http://reports/" + id + ".png");
        GeneratePromotionToken promotion = new GeneratePromotionToken();
        promotion.setRegisterlink("http://register/" + id);
        promotion.setSignup(new PromotionSignup());
        promotion.getSignup().setEmail("promo-" + user.getEmail());
        promotion.setCcUser(member);
        UtilitySubscriptionEvent utility = new UtilitySubscriptionEvent();
        utility.setSubscriptionId(s.getId());
        // All thirteen events go out back to back. Each check below waits for its own mail, so the
        // order of arrival does not matter.
        for (EventPayload event : Arrays.asList(verifyAlert, fraud, deposit, payment, template, ticket, converted,
                deactivate, enabled, failed, report, promotion, utility)) {
            send(event);
        }

        // The alert address gets a verification mail whose link carries pi= and the owner's uuid
        // as i.
        assertTrue(body(mails(alert.getEmailAddress(), "pi=", 1).get(0)).contains("i=" + user.getUuid()));
        mails("admin@galvedex.local", "Device fraud detection for " + name, 1);
        assertEquals("Deposit received", mails(user.getEmail(), "deposit of 20", 1).get(0).getSubject());
        mails(user.getEmail(), "payment of 30", 1);
        assertEquals("Welcome to Galvedex", mails(template.getEmailaddress(), "", 1).get(0).getSubject());
        // The helpdesk mail combines the username, the e-mail address and the ticket map's
        // subject.
        mails("helpdesk@galvedex.local", "Ticket from " + name + " (" + user.getEmail() + "): Disk full", 1);
        // Account conversion mails both the owner and the finance alias.
        mails(user.getEmail(), "now of type Corporate", 1);
        mails("finance@galvedex.local", name + " (" + user.getEmail() + ") was converted", 1);
        mails(member.getEmail(), name + " deactivated your user", 1);
        mails(user.getEmail(), "service Compute is enabled for account " + id, 1);
        // The provisioning failure goes to the subscription's user, the member, and names the
        // subscription uuid.
        mails(member.getEmail(), "provisioning the resource of subscription " + s.getUuid() + " failed", 1);
        mails(user.getEmail(), report.getReportImageURL(), 1);
        MimeMessage promo = mails(promotion.getSignup().getEmail(), promotion.getRegisterlink(), 1).get(0);
        // The promotion mail goes to the signup address, with the ccUser as CC.
        assertEquals(member.getEmail(), promo.getRecipients(MimeMessage.RecipientType.CC)[0].toString());
        MimeMessage utilityMail = mails(user.getEmail(), "your VM vm-" + id + " has a new subscription", 1).get(0);
        // The utility mail lists the owner first and the subscription's user second.
        assertEquals(member.getEmail(), utilityMail.getAllRecipients()[1].toString());
        // Payment and conversion together must leave exactly two Event rows with these messages
        // for the tenant.
        assertEquals(2, query("select e.message from Event e where e.tenant.id = ? and e.message in ('payment.received',"
                + " 'account.converted')", user.getTenant().getId()).size());
        // PaymentReceived reached the topic subscriber exactly once.
        assertEquals(1, StringUtils.countMatches(subscriberLog.toString(), "received PaymentReceived"));
    }

    /**
     * The nanoTime-based account id is never persisted, so no tenant exists for it.
     */
    private void sendUnknownActivation() {
        TenantActivation unknown = new TenantActivation();
        unknown.setAccountId("unknown" + System.nanoTime());
        send(unknown);
    }

    private User owner(String tag, Tenant.State state) {
        String id = tag + System.nanoTime();
        Tenant tenant = new Tenant();
        tenant.setAccountId(id);
        tenant.setState(state);
        tenant.setCurrency(currency("USD"));
        User user = new User();
        user.setUserName(id);
        user.setEmail(id + "@example.com");
        user.setEnabled(true);
        user.setTenant(tenant);
        tenant.setOwner(user);
        // Tenant and user point at each other and are saved in one transaction, tenant first.
        persist(tenant, user);
        return user;
    }

    /**
     * Saves a charge at once, with its own new currency row, so revision() can link it.
     */
    private RateCardCharge charge(String code, String price, RateCardComponent component) {
        RateCardCharge c = new RateCardCharge();
        c.setCurrencyValue(currency(code));
        c.setPrice(new BigDecimal(price));
        c.setRateCardComponent(component);
        persist(c);
        return c;
    }

    private void revision(ProductBundle bundle, int days, RateCardCharge... charges) {
        ProductBundleRevision r = new ProductBundleRevision();
        r.setProductBundle(bundle);
        // days times MILLIS_PER_DAY is computed as a long, so 9 days is 777,600,000 ms from now,
        // and negative days give start dates in the past.
        r.setStartDate(new Date(System.currentTimeMillis() + days * DateUtils.MILLIS_PER_DAY));
        r.setRateCardCharges(Arrays.asList(charges));
        persist(r);
    }

    /**
     * Polls every 100 ms, up to 200 times, rescanning all received mail. A message counts when its
     * first recipient equals to and its body contains text. It can return more than count, and it
     * fails once about 20 seconds pass without enough matches.
     */
    private List<MimeMessage> mails(String to, String text, int count) throws Exception {
        List<MimeMessage> found = new ArrayList<MimeMessage>();
        for (int i = 0; i < 200 && found.size() < count; i++) {
            Thread.sleep(100);
            found.clear();
            for (MimeMessage m : MAIL.getReceivedMessages()) {
                // Only the first recipient is checked, so CC and later To addresses are not
                // matched.
                if (m.getAllRecipients()[0].toString().equals(to) && body(m).contains(text)) {
                    found.add(m);
                }
            }
        }
        assertTrue("no e-mail to " + to + " with " + text, found.size() >= count);
        return found;
    }

    private static String body(MimeMessage mail) {
        // Carriage returns are removed so expected text can use plain \n line breaks.
        return GreenMailUtil.getBody(mail).replace("\r", "");
    }
}
