/*
 * Command-line entry point that runs the consistency checker in "cli" mode, reading its settings
 * from a properties file path. A failure is logged and then rethrown as an IllegalStateException,
 * and the finally block still closes resources.
 */
package com.galvedex.admin.jobs;

import com.pelvaro.cpbm.consistencychecker.ConsistencyChecker;
import com.galvedex.config.DBConnection;

import java.sql.Connection;
import java.sql.SQLException;

import org.apache.log4j.Logger;
import org.springframework.stereotype.Component;

/**
 * Runs the upgrade feasibility evaluation through the consistency checker.
 */

@Component
public final class UpgradeFeasibilityEvaluator {
    
    /**
     * Private, so the class is only used through its static main method.
     */
    private UpgradeFeasibilityEvaluator(){}

    public static void main(String[] args) {
        Logger logger = Logger.getLogger(ConsistencyCheckerJob.class);
        logger.debug("#################In Upgrade Feasibility Test########");
        Connection conn = null;
        try {

            ConsistencyChecker consistencyChecker = new ConsistencyChecker();
            // The path is relative, so it resolves against the process's working directory.
            consistencyChecker.setPathToPropertyFile("src/main/resources/ConsistencyChecker.properties");
            consistencyChecker.setMode("cli");
            consistencyChecker.checkInconsistency();

        } catch (Exception e) {
            logger.debug(e);
            throw new IllegalStateException("Upgrade feasibility check failed", e);
        }finally {
            try {
                DBConnection.closeResources(conn,  null, null);
            } catch (SQLException e) {
                logger.error("error  in closing the connection");
            }
        }
        logger.debug("#################Exiting Upgrade Feasibility Test########");
    }
}
