/*
 * Lists events for a given last marker up to an end date.
 */
package com.pelvaro.cpbm.platform.spi;

import com.pelvaro.cpbm.platform.model.EventResultSet;

import java.util.Date;

public interface EventCollector {

    EventResultSet listEvents(String lastMarker, Date endDate);
}
