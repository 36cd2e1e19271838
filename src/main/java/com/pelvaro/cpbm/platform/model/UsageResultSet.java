/*
 * Pairs a list of UsageData with a lastMarker string; both are fixed by the constructor, which
 * keeps the given list itself rather than a copy.
 */
package com.pelvaro.cpbm.platform.model;

import java.util.List;

public class UsageResultSet {

    private List<UsageData> usageDataList;
    private String lastMarker;

    public UsageResultSet(List<UsageData> usageDataList, String lastMarker) {
        this.usageDataList = usageDataList;
        this.lastMarker = lastMarker;
    }

    public List<UsageData> getUsageDataList() {
        return usageDataList;
    }

    public String getLastMarker() {
        return lastMarker;
    }
}
