package com.pelvaro.cpbm.platform.admin.service;

import org.springframework.transaction.annotation.Transactional;

@Transactional
public class ConnectorConfigurationManager {

    public void updateEventMarker(String instanceUuid, String marker) {
        throw new UnsupportedOperationException("issue 5");
    }
}
