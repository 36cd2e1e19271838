/*
 * Stores the event marker for one connector instance, found by UUID, and clears that instance's
 * job lock in the same transaction.
 */
package com.pelvaro.cpbm.platform.admin.service;

import com.galvedex.model.ServiceInstance;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.annotation.Transactional;

@Transactional
public class ConnectorConfigurationManager {

    @Autowired
    private ConnectorManagementService connectorManagementService;

    public void updateEventMarker(String instanceUuid, String marker) {
        ServiceInstance instance = connectorManagementService.getInstance(instanceUuid);
        instance.setEventMarker(marker);
        // The lock is cleared in the same step that stores the marker, so the two changes belong
        // to one commit.
        instance.setLockJob(false);
    }
}
