/*
 * Saves Event rows through the current Hibernate session and finds them by source event id. The
 * long createEvent builds an Event from its parts and hands it to the short one, which saves it.
 */
package com.galvedex.internal.service;

import com.galvedex.model.Event;
import com.galvedex.model.Tenant;

import java.util.Date;
import java.util.List;

import org.hibernate.SessionFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.annotation.Transactional;

@Transactional
public class EventService {

    @Autowired
    private SessionFactory sessionFactory;

    /**
     * The boolean argument is not read; the event is saved as given.
     */
    public void createEvent(Event event, boolean unused) {
        sessionFactory.getCurrentSession().save(event);
    }

    public void createEvent(Date generatedAt, Tenant tenant, String message, String messageArguments, Event.Source source,
            Event.Scope scope, Event.Category category, Event.Severity severity, boolean useMessageKey) {
        createEvent(new Event(generatedAt, message, messageArguments, tenant, source, scope, category, severity,
                useMessageKey), false);
    }

    @SuppressWarnings("unchecked")
    public List<Event> locateEventBySourceEventId(String sourceEventId, String instanceUuid) {
        // Matches the source column against instanceUuid. Events built with Event's full
        // constructor hold the Source name there, e.g. "PORTAL", so they match only that string.
        return sessionFactory.getCurrentSession().createQuery("from Event where sourceEventId = :e and source = :s")
                .setParameter("e", sourceEventId).setParameter("s", instanceUuid).list();
    }
}
