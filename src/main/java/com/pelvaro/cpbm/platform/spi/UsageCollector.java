/*
 * Lists usage records for a given marker and end date as a UsageResultSet.
 */
package com.pelvaro.cpbm.platform.spi;

import com.pelvaro.cpbm.platform.model.UsageResultSet;

import java.util.Date;

public interface UsageCollector {

    UsageResultSet listUsage(String lastMarker, Date endDate);
}
