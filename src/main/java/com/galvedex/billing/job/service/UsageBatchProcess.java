package com.galvedex.billing.job.service;

import com.galvedex.model.ServiceInstanceUsageMarker;
import com.galvedex.model.Tenant;
import com.galvedex.service.exceptions.JobException;
import com.pelvaro.cpbm.platform.model.UsageResultSet;
import com.pelvaro.cpbm.platform.spi.UsageCollector;

import java.util.Date;

import org.springframework.transaction.annotation.Transactional;

@Transactional
public class UsageBatchProcess {

    public void preProcess() {
        throw new UnsupportedOperationException("issue 4");
    }

    public void postProcess() {
        throw new UnsupportedOperationException("issue 4");
    }

    public UsageResultSet processUsageBatch(UsageCollector collector, Tenant tenant, ServiceInstanceUsageMarker marker,
            Date endDate, String instanceUuid, String action) throws JobException {
        throw new UnsupportedOperationException("issue 4");
    }

    public UsageResultSet processUsageBatch(UsageCollector collector, String lastMarker, Date endDate, String instanceUuid)
            throws JobException {
        throw new UnsupportedOperationException("issue 4");
    }
}
