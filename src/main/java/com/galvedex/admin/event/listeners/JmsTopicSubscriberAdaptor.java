/*
 * Bridges Spring application events to a TopicSubscriber. Every event is logged. For events that
 * are JmsEventHolder instances, the wrapped payload is passed to the subscriber's public receive
 * method, chosen by reflection from the payload's runtime class. Reflection and invocation
 * failures are logged and not rethrown, so they do not reach whoever published the event.
 */
package com.galvedex.admin.event.listeners;

import com.pelvaro.cpbm.subscriber.TopicSubscriber;
import com.galvedex.application.events.JmsEventHolder;
import com.galvedex.event.EventPayload;

import java.lang.reflect.InvocationTargetException;

import org.apache.log4j.Logger;
import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationListener;

/**
 * Listens to application events and hands the payload of each
 * {@link JmsEventHolder} to the matching receive method of the
 * {@link TopicSubscriber}, looked up by reflection.
 */

public class JmsTopicSubscriberAdaptor implements ApplicationListener<ApplicationEvent> {

    private static Logger   logger          = Logger.getLogger(JmsTopicSubscriberAdaptor.class);
    /**
     * When null, onApplicationEvent only logs the event and dispatches nothing.
     */
    private TopicSubscriber topicSubscriber = null;

    public JmsTopicSubscriberAdaptor(TopicSubscriber topicSubscriber) {
        this.topicSubscriber = topicSubscriber;
    }

    @Override
    public void onApplicationEvent(ApplicationEvent event) {
        // Logged for every event type, before the type check, so non-JMS events also appear here.
        logger.info("Queued event " + event.getClass().getName() + " source = " + event.getSource());
        if (topicSubscriber != null) {
            if (event instanceof JmsEventHolder) {
                EventPayload portalEvent = JmsEventHolder.class.cast(event).getJmsEvent();
                try {
                    // getMethod needs an exact parameter type match. If payload class X extends Y
                    // and only receive(Y) exists, the lookup throws NoSuchMethodException, which
                    // is logged below, and nothing is delivered.
                    TopicSubscriber.class.getMethod("receive", portalEvent.getClass()).invoke(
                            this.topicSubscriber, portalEvent);
                } catch (IllegalArgumentException e) {
                    logger.error("Error while publishing the event to TopicSubscriber. Event:" + portalEvent, e);
                } catch (SecurityException e) {
                    logger.error("Error while publishing the event to TopicSubscriber. Event:" + portalEvent, e);
                } catch (IllegalAccessException e) {
                    logger.error("Error while publishing the event to TopicSubscriber. Event:" + portalEvent, e);
                } catch (InvocationTargetException e) {
                    // Exceptions thrown inside receive itself arrive here, wrapped.
                    logger.error("Error while publishing the event to TopicSubscriber. Event:" + portalEvent, e);
                } catch (NoSuchMethodException e) {
                    logger.error("Error while publishing the event to TopicSubscriber. Event:" + portalEvent, e);
                }
            }
        }
    }
}
