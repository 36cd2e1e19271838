/*
 * Static JDBC helpers: one opens a connection from the configured data source and switches it to
 * the given catalog. The other closes a result set, statement and connection in that order,
 * skipping any that are null.
 */
package com.galvedex.config;

import com.galvedex.portal.config.Configuration;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public final class DBConnection {

    private DBConnection() {
    }

    public static Connection getConnection(String schemaName, Configuration config) throws SQLException {
        Connection connection = config.getDataSource().getConnection();
        connection.setCatalog(schemaName);
        return connection;
    }

    /**
     * Closes innermost first; if a close throws SQLException, the closes after it do not run.
     */
    public static void closeResources(Connection connection, Statement statement, ResultSet resultSet) throws SQLException {
        if (resultSet != null) {
            resultSet.close();
        }
        if (statement != null) {
            statement.close();
        }
        if (connection != null) {
            connection.close();
        }
    }
}
