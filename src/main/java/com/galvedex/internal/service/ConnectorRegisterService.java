/*
 * Links tenants and users to connector service instances through Hibernate and pushes stored
 * control settings out to an instance. A TenantHandle row holds a tenant's controls as a JSON
 * string. The tenant form of enableServicePost creates or updates that row. The user form adds a
 * UserHandle only when the tenant's row already exists. setControls reads the tenant row's JSON
 * back into a Map and hands it to the instance under the tenant's account id or the user's
 * username, so a TenantHandle must exist before a user can be enabled or controls pushed.
 */
package com.galvedex.internal.service;

import com.galvedex.model.Tenant;
import com.galvedex.model.TenantHandle;
import com.galvedex.model.User;
import com.galvedex.model.UserHandle;
import com.galvedex.utils.JSONUtils;
import com.pelvaro.cpbm.platform.admin.service.ConnectorManagementService;

import java.io.IOException;
import java.util.Map;

import org.hibernate.SessionFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.annotation.Transactional;

@Transactional
public class ConnectorRegisterService {

    @Autowired
    private SessionFactory sessionFactory;
    @Autowired
    private ConnectorManagementService connectorManagementService;

    /**
     * Returns false only when no row exists yet and the uuid resolves to no instance, in which
     * case nothing is saved. Otherwise an existing row just has its controls replaced.
     */
    public boolean enableServicePost(Tenant tenant, String instanceUuid, Map<String, String> controls) {
        TenantHandle handle = handle(tenant, instanceUuid);
        if (handle == null) {
            handle = new TenantHandle();
            handle.setTenant(tenant);
            handle.setServiceInstance(connectorManagementService.getInstance(instanceUuid));
            if (handle.getServiceInstance() == null) {
                return false;
            }
        }
        // The serialized map overwrites any stored controls; saveOrUpdate inserts a new handle or
        // updates the one loaded by handle().
        handle.setControls(JSONUtils.toJSONString(controls));
        sessionFactory.getCurrentSession().saveOrUpdate(handle);
        return true;
    }

    public void setControls(Tenant tenant, String instanceUuid) {
        setControls(tenant, instanceUuid, tenant.getAccountId());
    }

    /**
     * Returns false when the user's tenant has no TenantHandle for this instance; repeat calls
     * still return true but add no second UserHandle.
     */
    public boolean enableServicePost(User user, String instanceUuid) {
        if (handle(user.getTenant(), instanceUuid) == null) {
            return false;
        }
        // Checking for an existing row first keeps at most one UserHandle per user and instance.
        if (sessionFactory.getCurrentSession().createQuery("from UserHandle where user.id = :u and serviceInstance.uuid = :i")
                .setParameter("u", user.getId()).setParameter("i", instanceUuid).list().isEmpty()) {
            UserHandle handle = new UserHandle();
            handle.setUser(user);
            handle.setServiceInstance(connectorManagementService.getInstance(instanceUuid));
            sessionFactory.getCurrentSession().save(handle);
        }
        return true;
    }

    public void setControls(User user, String instanceUuid) {
        setControls(user.getTenant(), instanceUuid, user.getUsername());
    }

    @SuppressWarnings("unchecked")
    private void setControls(Tenant tenant, String instanceUuid, String handle) {
        try {
            connectorManagementService.getServiceInstance(instanceUuid).setControls(handle,
                    JSONUtils.fromJSONString(handle(tenant, instanceUuid).getControls(), Map.class));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * uniqueResult gives null when no row matches and throws if more than one does.
     */
    private TenantHandle handle(Tenant tenant, String instanceUuid) {
        return (TenantHandle) sessionFactory.getCurrentSession()
                .createQuery("from TenantHandle where tenant.id = :t and serviceInstance.uuid = :i")
                .setParameter("t", tenant.getId()).setParameter("i", instanceUuid).uniqueResult();
    }
}
