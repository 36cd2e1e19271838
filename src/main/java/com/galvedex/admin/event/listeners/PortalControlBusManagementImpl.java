/*
 * Handles control-bus topics on the admin side by dispatching on the topic's concrete type. Simple
 * topics are only logged. Channel and configuration cache-clear topics are forwarded to the
 * matching service with their clear-everything flag and cache key. Any other type is rejected with
 * IllegalArgumentException.
 */
package com.galvedex.admin.event.listeners;

import com.pelvaro.cpbm.jms.topic.ChannelClearCacheTopic;
import com.pelvaro.cpbm.jms.topic.ConfigurationClearCacheTopic;
import com.pelvaro.cpbm.jms.topic.PortalJmsTopic;
import com.pelvaro.cpbm.jms.topic.SimpleJmsTopic;
import com.pelvaro.cpbm.jms.topic.service.PortalControlBusManagement;
import com.galvedex.service.ChannelService;
import com.galvedex.service.ConfigurationService;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * The Implementation of the PortalControlBusManagement on the Admin Side
 * 
 * 
 */
public class PortalControlBusManagementImpl implements PortalControlBusManagement {

    @Autowired
    private ChannelService              channelService;
    @Autowired
    private ConfigurationService        configuationService;

    private static Logger               logger = Logger.getLogger(PortalControlBusManagementImpl.class);

    public void receive(PortalJmsTopic portalJmsTopic) {
        logger.debug("Received Portal JMS Topic");
        // Branches are tested in order and the first match wins, so a type that extends more than
        // one of these classes takes the earliest branch.
        if (portalJmsTopic instanceof SimpleJmsTopic) {
            logger.debug("Simple ..jmsMessage.." + portalJmsTopic);
        } else if (portalJmsTopic instanceof ChannelClearCacheTopic) {
            logger.debug("ChannelClearCacheTopic ..jmsMessage.." + portalJmsTopic);
            ChannelClearCacheTopic channelClearCacheTopic = (ChannelClearCacheTopic) portalJmsTopic;
            // The flag and key are passed on unchanged; how a true flag combines with the key is
            // decided by ChannelService.
            channelService.clearCacheByKey(channelClearCacheTopic.isClearEverything(),
                    channelClearCacheTopic.getCacheKey());
        } else if (portalJmsTopic instanceof ConfigurationClearCacheTopic) {
            ConfigurationClearCacheTopic configTopic = (ConfigurationClearCacheTopic) portalJmsTopic;
            // Same forwarding as for channels, but to the configuration cache.
            configuationService
                    .clearConfigurationCacheByKey(configTopic.isClearEverything(), configTopic.getCacheKey());
        } else {
            // Reached by unrecognised types and also by null, because instanceof is false for
            // null.
            throw new IllegalArgumentException("Implementation not defined " + portalJmsTopic);
        }
    }
}
