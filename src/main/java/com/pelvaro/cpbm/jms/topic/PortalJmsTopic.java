package com.pelvaro.cpbm.jms.topic;

import java.io.Serializable;

/** Control message the portal broadcasts on the JMS topic. */
public abstract class PortalJmsTopic implements Serializable {
}
