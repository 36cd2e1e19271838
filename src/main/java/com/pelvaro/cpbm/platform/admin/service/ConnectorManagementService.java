package com.pelvaro.cpbm.platform.admin.service;

import com.galvedex.model.ServiceInstance;
import com.pelvaro.cpbm.platform.spi.CloudConnector;

import java.util.List;

import org.springframework.transaction.annotation.Transactional;

@Transactional
public class ConnectorManagementService {

    public List<ServiceInstance> getCloudTypeServiceInstances() {
        throw new UnsupportedOperationException("issue 4");
    }

    public ServiceInstance getInstance(String uuid) {
        throw new UnsupportedOperationException("issue 5");
    }

    public void saveServiceInstance(ServiceInstance instance) {
        throw new UnsupportedOperationException("issue 5");
    }

    public CloudConnector getServiceInstance(String uuid) {
        throw new UnsupportedOperationException("issue 4");
    }
}
