package com.pelvaro.cpbm.platform.spi;

import java.util.Map;

/** A cloud platform as the admin server sees it. */
public interface CloudConnector {

    UsageCollector getUsageCollector();

    EventCollector getEventCollector();

    SubscriptionLifecycleHandler getSubscriptionLifecycleHandler();

    void setControls(String handle, Map<String, String> controls);
}
