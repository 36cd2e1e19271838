package com.galvedex.internal.service;

import com.galvedex.model.Tenant;
import com.galvedex.model.User;

import java.util.Map;

import org.springframework.transaction.annotation.Transactional;

@Transactional
public class ConnectorRegisterService {

    public boolean enableServicePost(Tenant tenant, String instanceUuid, Map<String, String> controls) {
        throw new UnsupportedOperationException("issue 5");
    }

    public void setControls(Tenant tenant, String instanceUuid) {
        throw new UnsupportedOperationException("issue 5");
    }

    public boolean enableServicePost(User user, String instanceUuid) {
        throw new UnsupportedOperationException("issue 5");
    }

    public void setControls(User user, String instanceUuid) {
        throw new UnsupportedOperationException("issue 5");
    }
}
