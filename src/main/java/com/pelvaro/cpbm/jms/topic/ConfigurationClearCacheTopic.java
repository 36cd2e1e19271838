/*
 * JMS topic message that carries a clear-cache request: a clearEverything flag, which is false by
 * default, and a cacheKey string, which is null until set.
 */
package com.pelvaro.cpbm.jms.topic;

public class ConfigurationClearCacheTopic extends PortalJmsTopic {

    private boolean clearEverything;
    private String cacheKey;

    public boolean isClearEverything() {
        return clearEverything;
    }

    public void setClearEverything(boolean clearEverything) {
        this.clearEverything = clearEverything;
    }

    public String getCacheKey() {
        return cacheKey;
    }

    public void setCacheKey(String cacheKey) {
        this.cacheKey = cacheKey;
    }
}
