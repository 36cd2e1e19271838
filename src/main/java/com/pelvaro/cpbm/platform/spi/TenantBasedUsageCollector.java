/*
 * UsageCollector variant whose listUsage also takes an account id and an action string.
 */
package com.pelvaro.cpbm.platform.spi;

import com.pelvaro.cpbm.platform.model.UsageResultSet;

import java.util.Date;

public interface TenantBasedUsageCollector extends UsageCollector {

    UsageResultSet listUsage(String accountId, String lastMarker, Date endDate, String action);
}
