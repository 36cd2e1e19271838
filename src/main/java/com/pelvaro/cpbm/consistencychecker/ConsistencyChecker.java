/*
 * Runs SQL checks read line by line from a file, each line a name, a comma, then a query whose
 * returned rows count as problems. In job mode it uses the injected connection and CSV path and
 * logs one count line per check. In cli mode it first loads a properties file for the CSV path and
 * JDBC settings, then opens and later closes its own connection. It prints each count together
 * with the rows found.
 */
package com.pelvaro.cpbm.consistencychecker;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * Runs the "name,SQL" checks of a CSV file (rows = inconsistencies): "job" mode logs counts, "cli" mode prints a report.
 */
public class ConsistencyChecker {

    private static final Logger logger = Logger.getLogger(ConsistencyChecker.class);

    private String pathToCSVFile;
    private String pathToPropertyFile;
    private Connection portalConnection;
    private String mode;

    public void setPathToCSVFile(String pathToCSVFile) {
        this.pathToCSVFile = pathToCSVFile;
    }

    public void setPathToPropertyFile(String pathToPropertyFile) {
        this.pathToPropertyFile = pathToPropertyFile;
    }

    public void setPortalConnection(Connection portalConnection) {
        this.portalConnection = portalConnection;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public void checkInconsistency() throws Exception {
        boolean cli = "cli".equals(mode);
        Connection connection = portalConnection;
        if (cli) {
            Properties properties = new Properties();
            InputStream in = new FileInputStream(pathToPropertyFile);
            try {
                properties.load(in);
            } finally {
                in.close();
            }
            // The file's path overwrites the field, so in cli mode any path set earlier is
            // ignored.
            pathToCSVFile = properties.getProperty("csv.path");
            connection = DriverManager.getConnection(properties.getProperty("jdbc.url"),
                    properties.getProperty("jdbc.user"), properties.getProperty("jdbc.password"));
            System.out.println("Consistency report for " + properties.getProperty("jdbc.url"));
        }
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(pathToCSVFile));
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                int comma = line.indexOf(',');
                // Only the first comma splits, so queries may contain commas. A line without a
                // comma, or one starting with a comma, is skipped.
                if (comma > 0) {
                    check(connection, line.substring(0, comma).trim(), line.substring(comma + 1), cli);
                }
            }
        } finally {
            if (reader != null) {
                reader.close();
            }
            // Only the connection opened here is closed; the injected one stays open for its
            // owner.
            if (cli) {
                connection.close();
            }
        }
    }

    private void check(Connection connection, String name, String sql, boolean cli) {
        StringBuilder rows = new StringBuilder();
        String result;
        try {
            Statement statement = connection.createStatement();
            try {
                ResultSet rs = statement.executeQuery(sql);
                int count = 0;
                // Each result row becomes an indented line of its column values, separated by
                // spaces.
                for (; rs.next(); count++) {
                    rows.append("\n   ");
                    for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                        rows.append(' ').append(rs.getString(i));
                    }
                }
                result = name + ": " + count + " inconsistencies";
            } finally {
                statement.close();
            }
        } catch (SQLException e) {
            result = name + ": check failed: " + e.getMessage();
        }
        // Job mode logs only the count line, without the rows.
        if (cli) {
            System.out.println(result + rows);
        } else {
            logger.info(result);
        }
    }
}
