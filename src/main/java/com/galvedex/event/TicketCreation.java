/*
 * Event payload carrying a String-to-String HashMap of ticket values and a user UUID; the map is
 * held by reference, not copied.
 */
package com.galvedex.event;

import java.util.HashMap;

public class TicketCreation extends EventPayload {

    private HashMap<String, String> ticketMap;
    private String userUuid;

    public HashMap<String, String> getTicketMap() {
        return ticketMap;
    }

    public void setTicketMap(HashMap<String, String> ticketMap) {
        this.ticketMap = ticketMap;
    }

    public String getUserUuid() {
        return userUuid;
    }

    public void setUserUuid(String userUuid) {
        this.userUuid = userUuid;
    }
}
