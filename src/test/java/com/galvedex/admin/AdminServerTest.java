/*
 * Checks the running admin context: that the broker, both listener containers and the scheduler
 * start. Also checks that a password reset request sent on the queue leads to a mail whose link
 * matches the user.
 */
package com.galvedex.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galvedex.event.PasswordResetRequest;
import com.galvedex.model.Tenant;
import com.galvedex.model.User;
import com.icegreen.greenmail.util.GreenMailUtil;

import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.mail.internet.MimeMessage;

import org.apache.activemq.broker.BrokerService;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jms.listener.DefaultMessageListenerContainer;

public class AdminServerTest extends AdminServerTestBase {

    @Autowired
    private BrokerService localhost;
    @Autowired
    private List<DefaultMessageListenerContainer> containers;

    @Test
    public void serverStartsBrokerListenersAndSchedulerWithDefaults() throws Exception {
        assertTrue(localhost.waitUntilStarted(20000));
        // The context must hold exactly two listener containers, each of them running.
        assertEquals(2, containers.size());
        for (DefaultMessageListenerContainer container : containers) {
            assertTrue(container.getDestinationName(), container.isRunning());
        }
        assertTrue(scheduler.isStarted());
        // The seeded portal owner's tenant must carry this account id.
        assertEquals("00000000", query("select t.accountId from Tenant t where t.owner.username = 'portal'").get(0));
    }

    @Test
    public void passwordResetRequestSendsResetLink() throws Exception {
        Tenant tenant = new Tenant();
        // nanoTime keeps the account id and username distinct across runs against the same
        // database.
        tenant.setAccountId("reset-" + System.nanoTime());
        tenant.setState(Tenant.State.ACTIVE);
        User user = new User();
        user.setUserName("reset" + System.nanoTime());
        user.setEmail("reset@example.com");
        user.setPassword("hash");
        user.setLocale(Locale.US);
        user.setTenant(tenant);
        tenant.setOwner(user);
        // Tenant and user point at each other, and persist saves them in this order in one
        // transaction.
        persist(tenant, user);

        PasswordResetRequest request = new PasswordResetRequest();
        request.setUsername(user.getUsername());
        send(request);

        MimeMessage mail = awaitMail(1)[0];
        assertEquals("reset@example.com", mail.getAllRecipients()[0].toString());
        // Undoes quoted-printable encoding: soft line breaks are joined and =3D turns back into
        // '=', so the link parameters can be matched.
        String body = GreenMailUtil.getBody(mail).replace("=\r\n", "").replace("=3D", "=");
        Matcher time = Pattern.compile("[?&]t=(\\d+)").matcher(body);
        assertTrue(body, time.find());
        assertTrue(body, body.contains("i=" + user.getUuid()));
        // The link's a parameter must equal the user's authorization for the very timestamp t
        // found in the same link.
        assertTrue(body, body.contains("a=" + user.getAuthorization(Long.parseLong(time.group(1)))));
    }
}
