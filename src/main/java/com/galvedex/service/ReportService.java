/*
 * Produces CSV reports. Custom reports run their stored native SQL for a month and year, and the
 * rows are written to a numbered file in the report's destination directory. exportRegistrations
 * writes the tenants created on one day to a caller's stream. Both paths build the text in a
 * StringBuilder through line, which quotes fields and formats dates, and both encode it as UTF-8.
 * File numbers for custom reports come from SequenceService, with one counter per report name.
 */
package com.galvedex.service;

import com.galvedex.model.ScheduledCustomReports;
import com.galvedex.model.Tenant;
import com.galvedex.model.User;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.time.DateUtils;
import org.apache.log4j.Logger;
import org.hibernate.SessionFactory;
import org.hibernate.transform.BasicTransformerAdapter;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.annotation.Transactional;

@Transactional
public class ReportService {

    private final Logger logger = Logger.getLogger(ReportService.class);

    @Autowired
    private SessionFactory sessionFactory;

    @SuppressWarnings("unchecked")
    public List<ScheduledCustomReports> getScheduledCustomReports(String type) {
        // Returns the scheduled reports of the given type in id order.
        return sessionFactory.getCurrentSession().createQuery("from ScheduledCustomReports where type = :t order by id")
                .setParameter("t", type).list();
    }

    // writes <report name>_<next number>.csv (header and rows of the query for that month) into the destination
    public String generateCustomReport(ScheduledCustomReports report, String type, SequenceService sequenceService,
            StringBuffer result, String action, Calendar now, String month, String year) {
        String name = report.getCustomReport().getName();
        // Any exception in the block, a non-numeric month or year included, is logged. It is then
        // reported as "failure", with its message appended to result.
        try {
            final StringBuilder csv = new StringBuilder();
            // Each row goes through the transformer as it is read, so list() only runs the query
            // to fill csv, and the list it returns is discarded.
            sessionFactory.getCurrentSession().createSQLQuery(report.getCustomReport().getQuery())
                    .setParameter("month", Integer.valueOf(month)).setParameter("year", Integer.valueOf(year))
                    .setResultTransformer(new BasicTransformerAdapter() {
                        public Object transformTuple(Object[] tuple, String[] aliases) {
                            // The header comes from the column aliases when the first row arrives.
                            // A query with no rows therefore leaves the file completely empty,
                            // header included.
                            if (csv.length() == 0) {
                                line(csv, (Object[]) aliases);
                            }
                            return line(csv, tuple);
                        }
                    }).list();
            // The counter key is "report." plus the name. If next returns 5 for a report named
            // sales, the file is sales_5.csv.
            File file = new File(report.getDestinationDirectory(), name + "_" + sequenceService.next("report." + name) + ".csv");
            write(file, csv);
            result.append(name).append(": ").append(file.getAbsolutePath()).append("\n");
            return "success";
        } catch (Exception e) {
            logger.error("Custom report " + name + " failed", e);
            result.append(name).append(": failure ").append(e.getMessage()).append("\n");
            return "failure";
        }
    }

    // tenants created on reportEndDate (yyyy-MM-dd), the previous day of the job's run
    @SuppressWarnings("unchecked")
    public void exportRegistrations(Map<String, String> parameters, OutputStream out) throws IOException {
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        List<Tenant> tenants;
        try {
            Date reportDay = day.parse(parameters.get("reportEndDate"));
            // The day runs from midnight of reportEndDate up to, but not including, midnight of
            // the next day.
            tenants = sessionFactory.getCurrentSession()
                    .createQuery("from Tenant where createdAt >= :s and createdAt < :e order by createdAt, id")
                    .setParameter("s", reportDay).setParameter("e", DateUtils.addDays(reportDay, 1)).list();
        } catch (ParseException e) {
            // An unparseable date is rethrown as IOException, so callers handle a single checked
            // type.
            throw new IOException(e);
        }
        StringBuilder csv = line(new StringBuilder(), "accountId", "name", "username", "email", "createdAt");
        for (Tenant t : tenants) {
            User o = t.getOwner();
            // A tenant with no owner gets empty username and email columns.
            line(csv, t.getAccountId(), t.getName(), o == null ? null : o.getUsername(), o == null ? null : o.getEmail(),
                    t.getCreatedAt());
        }
        // The caller owns out: it is written here but not closed.
        out.write(csv.toString().getBytes("UTF-8"));
    }

    private static void write(File file, CharSequence csv) throws IOException {
        // FileOutputStream replaces any existing file of that name. Closing in finally releases
        // the file even when the write fails.
        OutputStream out = new FileOutputStream(file);
        try {
            out.write(csv.toString().getBytes("UTF-8"));
        } finally {
            out.close();
        }
    }

    private static StringBuilder line(StringBuilder csv, Object... values) {
        for (int i = 0; i < values.length; i++) {
            Object v = values[i];
            // A new SimpleDateFormat is built for each Date value.
            String s = v == null ? "" : v instanceof Date ? new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(v) : v.toString();
            // A value containing a comma, quote, CR or LF is wrapped in quotes and its inner
            // quotes are doubled, so a"b,c becomes "a""b,c".
            csv.append(i > 0 ? "," : "").append(StringUtils.containsAny(s, ",\"\r\n") ? "\"" + s.replace("\"", "\"\"") + "\"" : s);
        }
        // Every line ends with a bare LF. The builder is returned so calls can be chained.
        return csv.append("\n");
    }
}
