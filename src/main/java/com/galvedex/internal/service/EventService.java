package com.galvedex.internal.service;

import com.galvedex.model.Event;
import com.galvedex.model.Tenant;

import java.util.Date;
import java.util.List;

import org.springframework.transaction.annotation.Transactional;

@Transactional
public class EventService {

    public void createEvent(Event event, boolean unused) {
        throw new UnsupportedOperationException("issue 3");
    }

    public void createEvent(Date generatedAt, Tenant tenant, String message, String messageArguments, Event.Source source,
            Event.Scope scope, Event.Category category, Event.Severity severity, boolean useMessageKey) {
        throw new UnsupportedOperationException("issue 3");
    }

    public List<Event> locateEventBySourceEventId(String sourceEventId, String instanceUuid) {
        throw new UnsupportedOperationException("issue 5");
    }
}
