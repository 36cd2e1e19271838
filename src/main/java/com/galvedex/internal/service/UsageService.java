/*
 * Reads usage records and mediation settings through the current Hibernate session. Mediation
 * properties are MediationConfiguration rows grouped by configSetId, and rows with no set id act
 * as global defaults. getAllMediationConfigurationsByConfigSets groups the set rows;
 * getPropertyValueForConfigSet resolves one property from such a group, falling back to the global
 * row.
 */
package com.galvedex.internal.service;

import com.galvedex.model.MediationConfiguration;
import com.galvedex.model.MediationConfiguration.MediationProperty;
import com.galvedex.model.ServiceInstance;
import com.galvedex.model.ServiceInstanceUsageMarker;
import com.galvedex.model.Tenant;
import com.galvedex.usage.model.TenantDailyUsage;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.hibernate.Criteria;
import org.hibernate.SessionFactory;
import org.hibernate.criterion.Restrictions;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.annotation.Transactional;

@Transactional
public class UsageService {

    @Autowired
    private SessionFactory sessionFactory;

    /**
     * A null tenant matches the marker row with no tenant; otherwise the tenant's own row. Returns
     * null when none matches.
     */
    public ServiceInstanceUsageMarker getMarker(ServiceInstance instance, Tenant tenant) {
        Criteria criteria = sessionFactory.getCurrentSession().createCriteria(ServiceInstanceUsageMarker.class)
                .add(Restrictions.eq("serviceInstance.id", instance.getId()));
        return (ServiceInstanceUsageMarker) criteria.add(tenant == null ? Restrictions.isNull("tenant")
                : Restrictions.eq("tenant.id", tenant.getId())).uniqueResult();
    }

    public MediationConfiguration getGlobalMediationPropertyByName(MediationProperty property) {
        // setMaxResults(1) makes uniqueResult return one of several global rows instead of
        // failing; with no order by, which one is not fixed.
        return (MediationConfiguration) sessionFactory.getCurrentSession().createQuery("from MediationConfiguration "
                + "where configSetId is null and property = :p").setParameter("p", property).setMaxResults(1).uniqueResult();
    }

    @SuppressWarnings("unchecked")
    public Map<Long, List<MediationConfiguration>> getAllMediationConfigurationsByConfigSets() {
        // The TreeMap keeps set ids ascending, and each list keeps the query's id order. Rows (id
        // 1, set 7), (id 2, set 3), (id 3, set 7) give {3=[2], 7=[1, 3]}.
        Map<Long, List<MediationConfiguration>> sets = new TreeMap<Long, List<MediationConfiguration>>();
        for (MediationConfiguration c : (List<MediationConfiguration>) sessionFactory.getCurrentSession()
                .createQuery("from MediationConfiguration where configSetId is not null order by id").list()) {
            if (!sets.containsKey(c.getConfigSetId())) {
                sets.put(c.getConfigSetId(), new ArrayList<MediationConfiguration>());
            }
            sets.get(c.getConfigSetId()).add(c);
        }
        return sets;
    }

    /**
     * The first matching row in list order wins; with no match, the global value, or null if there
     * is no global row either. configSet must not be null.
     */
    public String getPropertyValueForConfigSet(List<MediationConfiguration> configSet, MediationProperty property) {
        for (MediationConfiguration c : configSet) {
            if (c.getProperty() == property) {
                return c.getPropertyValue();
            }
        }
        MediationConfiguration global = getGlobalMediationPropertyByName(property);
        return global == null ? null : global.getPropertyValue();
    }

    @SuppressWarnings("unchecked")
    public List<TenantDailyUsage> getTenantDailyUsagesForBilling(Tenant tenant, Date date) {
        // setDate binds a date-only value, so rows match on the calendar date; results come back
        // in id order.
        return sessionFactory.getCurrentSession().createQuery("from TenantDailyUsage where tenant = :t and usageDate = :d "
                + "order by id").setParameter("t", tenant).setDate("d", date).list();
    }
}
