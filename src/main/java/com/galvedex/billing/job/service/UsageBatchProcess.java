/*
 * Imports usage records from a collector into per-tenant daily totals and moves the stored usage
 * marker forward so the next batch starts where this one ended. The four-argument overload serves
 * collectors not tied to a tenant: it loads or creates the marker for the instance and hands off
 * to the six-argument overload. That overload calls the collector, adds each record to a
 * TenantDailyUsage row keyed by tenant, instance, day and usage type, and saves the marker.
 * preProcess resets a record count that each batch adds to and postProcess writes out. A
 * JobException rolls back the batch's partial totals.
 */
package com.galvedex.billing.job.service;

import com.galvedex.internal.service.UsageService;
import com.galvedex.model.ServiceInstance;
import com.galvedex.model.ServiceInstanceUsageMarker;
import com.galvedex.model.Tenant;
import com.galvedex.service.exceptions.JobException;
import com.galvedex.usage.model.TenantDailyUsage;
import com.galvedex.utils.BillingActivityWriter;
import com.pelvaro.cpbm.platform.admin.service.ConnectorManagementService;
import com.pelvaro.cpbm.platform.model.UsageData;
import com.pelvaro.cpbm.platform.model.UsageResultSet;
import com.pelvaro.cpbm.platform.spi.TenantBasedUsageCollector;
import com.pelvaro.cpbm.platform.spi.UsageCollector;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

import org.apache.commons.lang.time.DateUtils;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.annotation.Transactional;

@Transactional(rollbackFor = JobException.class)
public class UsageBatchProcess {

    @Autowired
    private SessionFactory sessionFactory;

    @Autowired
    private UsageService usageService;

    @Autowired
    private ConnectorManagementService connectorManagementService;

    /**
     * Running count of records since the last preProcess call; each non-null batch adds the size
     * of its list.
     */
    private int records;

    public void preProcess() {
        records = 0;
    }

    public void postProcess() {
        BillingActivityWriter.writeln("Usage records processed: " + records);
    }

    public UsageResultSet processUsageBatch(UsageCollector collector, Tenant tenant, ServiceInstanceUsageMarker marker,
            Date endDate, String instanceUuid, String action) throws JobException {
        // A tenant-based collector is asked for one account and the given action; any other
        // collector lists all usage after the marker up to endDate.
        UsageResultSet result = tenant != null && collector instanceof TenantBasedUsageCollector
                ? ((TenantBasedUsageCollector) collector).listUsage(tenant.getAccountId(), marker.getMarker(), endDate, action)
                : collector.listUsage(marker.getMarker(), endDate);
        // A null result leaves the marker untouched and is returned as is.
        if (result != null) {
            ServiceInstance instance = addUsage(result, tenant, instanceUuid);
            // With no tenant, the instance's own usage marker is also moved to the batch's last
            // marker.
            if (tenant == null) {
                instance.setUsageMarker(result.getLastMarker());
            }
            records += result.getUsageDataList().size();
            // The marker takes the last marker of this batch so the next call resumes after it;
            // saveOrUpdate inserts a new marker or updates a stored one.
            marker.setMarker(result.getLastMarker());
            marker.setUpdatedAt(new Date());
            sessionFactory.getCurrentSession().saveOrUpdate(marker);
        }
        return result;
    }

    public UsageResultSet processUsageBatch(UsageCollector collector, String lastMarker, Date endDate, String instanceUuid)
            throws JobException {
        // Tenant-based collectors get an empty result carrying the given marker unchanged, so the
        // caller's position does not move.
        if (collector instanceof TenantBasedUsageCollector) {
            return new UsageResultSet(Collections.<UsageData>emptyList(), lastMarker);
        }
        ServiceInstance instance = connectorManagementService.getInstance(instanceUuid);
        ServiceInstanceUsageMarker marker = usageService.getMarker(instance, null);
        // With no stored marker, a new one starts at lastMarker and is saved only if the collector
        // returns a result.
        if (marker == null) {
            marker = new ServiceInstanceUsageMarker();
            marker.setServiceInstance(instance);
            marker.setMarker(lastMarker);
        }
        return processUsageBatch(collector, null, marker, endDate, instanceUuid, "collect");
    }

    private ServiceInstance addUsage(UsageResultSet result, Tenant tenant, String instanceUuid) throws JobException {
        Session session = sessionFactory.getCurrentSession();
        ServiceInstance instance = connectorManagementService.getInstance(instanceUuid);
        for (UsageData data : result.getUsageDataList()) {
            // Without a tenant, each record's owner is looked up by its account id; an unknown
            // account throws JobException, rolling back every row already added in this batch.
            Tenant owner = tenant != null ? tenant : (Tenant) session.createQuery("from Tenant where accountId = :a")
                    .setParameter("a", data.getAccountId()).uniqueResult();
            if (owner == null) {
                throw new JobException("No tenant with account id " + data.getAccountId() + " for usage record "
                        + data.getRecordId() + " of instance " + instanceUuid);
            }
            // Truncating to the day merges same-day records: 2 units at 09:00 and 3 at 17:00 of
            // one usage type give one row holding 5.
            Date day = DateUtils.truncate(data.getUsageDate(), Calendar.DATE);
            TenantDailyUsage usage = (TenantDailyUsage) session.createQuery("from TenantDailyUsage where tenant.id = :t"
                    + " and serviceInstance = :s and usageDate = :d and usageType = :u").setParameter("t", owner.getId())
                    .setParameter("s", instance).setDate("d", day).setParameter("u", data.getUsageType()).uniqueResult();
            // A new row starts at zero and is saved, so the addition below works the same for new
            // and existing rows.
            if (usage == null) {
                usage = new TenantDailyUsage();
                usage.setTenant(owner);
                usage.setServiceInstance(instance);
                usage.setUsageDate(day);
                usage.setUsageType(data.getUsageType());
                usage.setQuantity(BigDecimal.ZERO);
                session.save(usage);
            }
            usage.setQuantity(usage.getQuantity().add(data.getQuantity()));
        }
        return instance;
    }
}
