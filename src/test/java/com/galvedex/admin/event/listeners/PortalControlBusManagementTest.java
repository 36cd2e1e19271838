/*
 * Checks that a cache-clear message published on the control-bus topic makes the configuration
 * service drop its cached value for one key. The test edits the row directly with SQL and confirms
 * the service still returns the old value. It then waits for the listener container to subscribe,
 * publishes the message and polls until the new value appears. The finally block restores the row
 * and clears the cache, so later tests see the original value.
 */
package com.galvedex.admin.event.listeners;

import static org.junit.Assert.assertEquals;

import com.galvedex.admin.AdminServerTestBase;
import com.galvedex.service.ConfigurationService;
import com.pelvaro.cpbm.jms.topic.ConfigurationClearCacheTopic;

import javax.sql.DataSource;

import org.apache.activemq.command.ActiveMQTopic;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jms.listener.DefaultMessageListenerContainer;

public class PortalControlBusManagementTest extends AdminServerTestBase {

    /**
     * Configuration key that is edited and then restored; both updates match by name, so a row
     * with this name must exist.
     */
    private static final String KEY = "reports.email";

    @Autowired
    private ConfigurationService configurationService;
    @Autowired
    private DataSource dataSource;
    @Autowired
    private DefaultMessageListenerContainer controlBusTopicContainer;

    @Test
    public void configurationTopicClearsTheCache() throws Exception {
        JdbcTemplate jdbc = new JdbcTemplate(dataSource);
        String before = configurationService.getValue(KEY);
        ConfigurationClearCacheTopic topic = new ConfigurationClearCacheTopic();
        topic.setCacheKey(KEY);
        try {
            jdbc.update("update configurations set value = 'new@example.com' where name = ?", KEY);
            // The old value is still returned after the direct update, which shows it came from a
            // cache and not from the table.
            assertEquals(before, configurationService.getValue(KEY));
            // A message published to a topic before the container subscribes is not delivered to
            // it, so this waits up to 100 × 100 ms = 10 s for registration.
            for (int i = 0; i < 100 && !controlBusTopicContainer.isRegisteredWithDestination(); i++) {
                Thread.sleep(100);
            }
            jmsTemplate.convertAndSend(new ActiveMQTopic("galvedex.controlbus.topic"), topic);
            // Delivery is asynchronous, so this polls for about 10 s until the value differs from
            // the old one.
            for (int i = 0; i < 100 && before.equals(configurationService.getValue(KEY)); i++) {
                Thread.sleep(100);
            }
            assertEquals("new@example.com", configurationService.getValue(KEY));
        } finally {
            jdbc.update("update configurations set value = ? where name = ?", before, KEY);
            // Clearing after the restore stops the edited value from staying cached for other
            // tests.
            configurationService.clearConfigurationCacheByKey(false, KEY);
        }
    }
}
