/*
 * Looks up tenants by a chosen field or by uuid, and lists them with optional filters and paging.
 * It also reads the service instances and account types linked to tenants, all through HQL and
 * Criteria queries on the current session.
 */
package com.galvedex.service;

import com.galvedex.model.AccountType;
import com.galvedex.model.ServiceInstance;
import com.galvedex.model.Tenant;
import com.galvedex.service.exceptions.NoSuchTenantException;

import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.SessionFactory;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.annotation.Transactional;

@Transactional
public class TenantService {

    @Autowired
    private SessionFactory sessionFactory;

    public Tenant getTenantByParam(String field, String value, boolean unused) {
        // field goes into the HQL text as a property name, while value is bound as a parameter.
        // More than one match makes uniqueResult throw.
        Tenant tenant = (Tenant) sessionFactory.getCurrentSession().createQuery("from Tenant where " + field + " = :v")
                .setParameter("v", value).uniqueResult();
        // Unlike get, a missing tenant is an error here. NoSuchTenantException is unchecked, so by
        // default Spring rolls the transaction back.
        if (tenant == null) {
            throw new NoSuchTenantException("No tenant with " + field + " " + value);
        }
        return tenant;
    }

    public Tenant get(String uuid) {
        // Returns null when no tenant has the uuid.
        return (Tenant) sessionFactory.getCurrentSession().createQuery("from Tenant where uuid = :v")
                .setParameter("v", uuid).uniqueResult();
    }

    @SuppressWarnings("unchecked")
    public List<Tenant> list(int page, int perPage, String sortBy, String sortDirection, boolean unused, String filter,
            String channelId, String accountTypeId, String p9, String p10, String p11, String p12, String state) {
        // Results always come back in ascending id order.
        Criteria criteria = sessionFactory.getCurrentSession().createCriteria(Tenant.class).addOrder(Order.asc("id"));
        if (channelId != null) {
            // Ids arrive as strings and are parsed here, so a non-numeric value throws
            // NumberFormatException.
            criteria.add(Restrictions.eq("sourceChannel.id", Long.valueOf(channelId)));
        }
        if (accountTypeId != null) {
            criteria.add(Restrictions.eq("accountType.id", Long.valueOf(accountTypeId)));
        }
        if (perPage > 0) {
            // page is 1-based: page 3 with 20 per page skips 40 rows and returns up to 20. A
            // perPage of zero or less returns every match.
            criteria.setFirstResult((page - 1) * perPage).setMaxResults(perPage);
        }
        return criteria.list();
    }

    @SuppressWarnings("unchecked")
    public List<ServiceInstance> getEnabledCSInstances(Tenant tenant) {
        // Collects the service instance of each TenantHandle row that belongs to the tenant.
        return sessionFactory.getCurrentSession()
                .createQuery("select h.serviceInstance from TenantHandle h where h.tenant.id = :t")
                .setParameter("t", tenant.getId()).list();
    }

    public AccountType getAccountTypeByName(String name) {
        // Returns null when no account type has that name.
        return (AccountType) sessionFactory.getCurrentSession().createQuery("from AccountType where name = :v")
                .setParameter("v", name).uniqueResult();
    }
}
