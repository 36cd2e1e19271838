package com.galvedex.application.events;

import com.galvedex.event.EventPayload;

import org.springframework.context.ApplicationEvent;

/** Carries a handled event payload to the in-process topic subscribers. */
public class JmsEventHolder extends ApplicationEvent {

    public JmsEventHolder(EventPayload jmsEvent) {
        super(jmsEvent);
    }

    public EventPayload getJmsEvent() {
        return (EventPayload) getSource();
    }
}
