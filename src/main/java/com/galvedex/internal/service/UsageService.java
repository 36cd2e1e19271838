package com.galvedex.internal.service;

import com.galvedex.model.MediationConfiguration;
import com.galvedex.model.MediationConfiguration.MediationProperty;
import com.galvedex.model.ServiceInstance;
import com.galvedex.model.ServiceInstanceUsageMarker;
import com.galvedex.model.Tenant;
import com.galvedex.usage.model.TenantDailyUsage;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.springframework.transaction.annotation.Transactional;

@Transactional
public class UsageService {

    public ServiceInstanceUsageMarker getMarker(ServiceInstance instance, Tenant tenant) {
        throw new UnsupportedOperationException("issue 4");
    }

    public MediationConfiguration getGlobalMediationPropertyByName(MediationProperty property) {
        throw new UnsupportedOperationException("issue 7");
    }

    public Map<Long, List<MediationConfiguration>> getAllMediationConfigurationsByConfigSets() {
        throw new UnsupportedOperationException("issue 7");
    }

    public String getPropertyValueForConfigSet(List<MediationConfiguration> configSet, MediationProperty property) {
        throw new UnsupportedOperationException("issue 7");
    }

    public List<TenantDailyUsage> getTenantDailyUsagesForBilling(Tenant tenant, Date date) {
        throw new UnsupportedOperationException("issue 7");
    }
}
