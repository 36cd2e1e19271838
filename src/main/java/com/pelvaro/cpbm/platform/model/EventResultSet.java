/*
 * Pairs a list of EventData with a lastMarker string; both are fixed by the constructor, which
 * keeps the given list itself rather than a copy.
 */
package com.pelvaro.cpbm.platform.model;

import java.util.List;

public class EventResultSet {

    private List<EventData> eventDataList;
    private String lastMarker;

    public EventResultSet(List<EventData> eventDataList, String lastMarker) {
        this.eventDataList = eventDataList;
        this.lastMarker = lastMarker;
    }

    public List<EventData> getEventDataList() {
        return eventDataList;
    }

    public String getLastMarker() {
        return lastMarker;
    }
}
