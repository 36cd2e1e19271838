package com.pelvaro.cpbm.consistencychecker;

import java.sql.Connection;

public class ConsistencyChecker {

    public void setPathToCSVFile(String pathToCSVFile) {
        throw new UnsupportedOperationException("issue 7");
    }

    public void setPathToPropertyFile(String pathToPropertyFile) {
        throw new UnsupportedOperationException("issue 7");
    }

    public void setPortalConnection(Connection portalConnection) {
        throw new UnsupportedOperationException("issue 7");
    }

    public void setMode(String mode) {
        throw new UnsupportedOperationException("issue 7");
    }

    public void checkInconsistency() {
        throw new UnsupportedOperationException("issue 7");
    }
}
