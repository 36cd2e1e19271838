/*
 * Receives any PortalJmsTopic, including the cache-clear and simple message subtypes.
 */
package com.pelvaro.cpbm.jms.topic.service;

import com.pelvaro.cpbm.jms.topic.PortalJmsTopic;

public interface PortalControlBusManagement {

    void receive(PortalJmsTopic topic);
}
