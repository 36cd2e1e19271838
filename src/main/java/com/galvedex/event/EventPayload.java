package com.galvedex.event;

import java.io.Serializable;

/** Common base of the events that travel on the JMS queue. */
public abstract class EventPayload implements Serializable {
}
