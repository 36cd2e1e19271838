/*
 * Holds one batch of rows, each an array of column strings, in a list that starts empty.
 */
package com.pelvaro.cpbm.billing.export.model;

import java.util.ArrayList;
import java.util.List;

public class StreamResult {
    private List<String[]> rows = new ArrayList<String[]>();

    public List<String[]> getRows() {
        return rows;
    }

    public void setRows(List<String[]> rows) {
        this.rows = rows;
    }
}
