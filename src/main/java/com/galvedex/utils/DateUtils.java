/*
 * Static date helpers that use the JVM's default time zone.
 */
package com.galvedex.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {

    /**
     * Rolls back one calendar day, across month and year ends, then pins the time to 23:59:59.999.
     */
    public static Date getPreviousDayMaxTime(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 999);
        return calendar.getTime();
    }

    public static Date getYesterdayMaxTime() {
        return getPreviousDayMaxTime(new Date());
    }

    public static String getSimpleDateTimeString(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
    }

    /**
     * Both days are cut to midnight and the gap is rounded, so a 23- or 25-hour day across a
     * daylight-saving change still counts as one. Today gives 1, tomorrow 2 and yesterday 0.
     */
    public static int getDaysFromNowInclusive(Date date) {
        Date today = org.apache.commons.lang.time.DateUtils.truncate(new Date(), Calendar.DATE);
        Date day = org.apache.commons.lang.time.DateUtils.truncate(date, Calendar.DATE);
        return (int) Math.round((day.getTime() - today.getTime()) / (double) org.apache.commons.lang.time.DateUtils.MILLIS_PER_DAY) + 1;
    }
}
