/*
 * Runs a consistency check of the portal schema using queries listed in a CSV resource on the
 * classpath. execute delegates to run, which turns the resource URL into a file path, opens a
 * connection for the configured portal schema, and passes both to a ConsistencyChecker in "job"
 * mode. Any failure is logged and rethrown as JobExecutionException, and the connection is closed
 * in every case.
 */
package com.galvedex.admin.jobs;

import com.pelvaro.cpbm.consistencychecker.ConsistencyChecker;
import com.galvedex.config.DBConnection;
import com.galvedex.portal.config.Configuration;

import java.net.URLDecoder;
import java.sql.Connection;
import java.sql.SQLException;

import org.apache.log4j.Logger;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.springframework.stereotype.Component;

@Component
public class ConsistencyCheckerJob extends AbstractPortalJob {

    private Logger logger = Logger.getLogger(ConsistencyCheckerJob.class);

    private Configuration config;

    public void setConfig(Configuration config) {
        this.config = config;
    }

    @Override
    public void execute(JobExecutionContext context) throws JobExecutionException {
        run(context);
    }

    @Override
    public void run(JobExecutionContext context) throws JobExecutionException {
        logger.debug("#################In Consistency Checker Job########");
        Connection conn = null;
        try {
            ConsistencyChecker consistencyChecker = new ConsistencyChecker();
            String pathToCSVFile = ConsistencyCheckerJob.class.getClassLoader()
                    .getResource("consistency-checker-csv/queries.csv").toString();
            // '+' is escaped to %2B first so URLDecoder keeps literal plus signs instead of
            // turning them into spaces; substring(5) then drops the leading "file:", e.g.
            // "file:/opt/a%20b/q.csv" becomes "/opt/a b/q.csv".
            pathToCSVFile = URLDecoder.decode(pathToCSVFile.replace("+", "%2B"), "UTF-8");
            System.out.println("Path TO CSVFile:" + pathToCSVFile.substring(5));
            consistencyChecker.setPathToCSVFile(pathToCSVFile.substring(5));
            conn = DBConnection.getConnection(config.getPortalSchemaName(), config);
            consistencyChecker.setPortalConnection(conn);
            consistencyChecker.setMode("job");
            consistencyChecker.checkInconsistency();
        } catch (SQLException e) {
            logger.error("Consistency check failed", e);
            throw new JobExecutionException(e);
        } catch (Exception e) {
            logger.error("Consistency check failed", e);
            throw new JobExecutionException(e);
        } finally {
            try {
                // A close failure is only logged, so it does not replace an exception already
                // thrown by the check.
                DBConnection.closeResources(conn, null, null);
            }catch (SQLException e) {
                logger.error("error  in closing the connection");
            }
        }
        logger.debug("#################Existing From Consistency Checker Job########");
    }
}
