/*
 * Tells whether a date falls before the start of the current month.
 */
package com.galvedex.service.billing;

import com.galvedex.model.Tenant;

import java.util.Calendar;
import java.util.Date;

import org.apache.commons.lang.time.DateUtils;
import org.springframework.transaction.annotation.Transactional;

@Transactional
public class BillingAdminService {

    public boolean billingDateOverlapsToday(Tenant tenant, Date date) {
        // Truncating to MONTH gives the first day of this month at midnight, so any day in an
        // earlier month returns true.
        return date.before(DateUtils.truncate(new Date(), Calendar.MONTH));
    }
}
