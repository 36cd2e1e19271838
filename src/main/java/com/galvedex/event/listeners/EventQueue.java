/*
 * Buffers event payloads per thread and sends them to a single JMS queue on flush. add appends to
 * the calling thread's list. flush sends the payloads in order and then empties the list, and
 * clear drops them unsent.
 */
package com.galvedex.event.listeners;

import com.galvedex.event.EventPayload;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jms.core.JmsTemplate;

/**
 * Collects the events raised on the current thread until the job item flushes (sends) or clears them.
 */
public class EventQueue {

    /**
     * One list per thread, created on first use, so events added on one thread are sent only by a
     * flush on that thread.
     */
    private static final ThreadLocal<List<EventPayload>> EVENTS = new ThreadLocal<List<EventPayload>>() {
        @Override
        protected List<EventPayload> initialValue() {
            return new ArrayList<EventPayload>();
        }
    };

    @Autowired
    private JmsTemplate jmsTemplate;

    public void add(EventPayload payload) {
        EVENTS.get().add(payload);
    }

    public void flush() {
        try {
            for (EventPayload payload : EVENTS.get()) {
                jmsTemplate.convertAndSend("galvedex.notification.queue", payload);
            }
        } finally {
            // The list is emptied even when a send throws, so a later flush does not send these
            // payloads again.
            clear();
        }
    }

    public void clear() {
        EVENTS.get().clear();
    }
}
