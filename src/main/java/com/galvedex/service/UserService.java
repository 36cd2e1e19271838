/*
 * Finds users by a chosen field or by uuid, and lists a tenant's users with optional paging. It
 * enables a service instance for every user of a tenant by calling the connector register service
 * once per user.
 */
package com.galvedex.service;

import com.galvedex.internal.service.ConnectorRegisterService;
import com.galvedex.model.Tenant;
import com.galvedex.model.User;

import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.SessionFactory;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.annotation.Transactional;

@Transactional
public class UserService {

    /**
     * Each constant stands for a system user whose username is the constant's name in lower case.
     */
    public enum Handle { PORTAL }

    @Autowired
    private SessionFactory sessionFactory;
    @Autowired
    private ConnectorRegisterService connectorRegisterService;

    public User getSystemUser(Handle handle) {
        // PORTAL looks up the username "portal".
        return getUserByParam("username", handle.name().toLowerCase(), false);
    }

    public User getUserByParam(String field, Object value, boolean unused) {
        // Returns null when nothing matches. More than one match makes uniqueResult throw.
        return (User) sessionFactory.getCurrentSession().createQuery("from User where " + field + " = :v")
                .setParameter("v", value).uniqueResult();
    }

    public User get(String uuid) {
        return getUserByParam("uuid", uuid, false);
    }

    @SuppressWarnings("unchecked")
    public List<User> list(int page, int perPage, String sortBy, String sortDirection, boolean unused, String profileId,
            String tenantId, String filter) {
        Criteria criteria = sessionFactory.getCurrentSession().createCriteria(User.class).addOrder(Order.asc("id"));
        if (tenantId != null) {
            criteria.add(Restrictions.eq("tenant.id", Long.valueOf(tenantId)));
        }
        if (perPage > 0) {
            // page is 1-based, and a perPage of zero or less returns every user.
            criteria.setFirstResult((page - 1) * perPage).setMaxResults(perPage);
        }
        return criteria.list();
    }

    public void enableServiceAllUsers(Tenant tenant, String instanceUuid) {
        // perPage 0 turns paging off, so every user of the tenant is enabled, in id order.
        for (User user : list(0, 0, null, null, false, null, tenant.getId().toString(), null)) {
            connectorRegisterService.enableServicePost(user, instanceUuid);
        }
    }
}
