package stubs;

import java.io.Serializable;

import javax.jms.Connection;
import javax.jms.Destination;
import javax.jms.MessageProducer;
import javax.jms.Session;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * Stand-in for the portal web application, which raises the events this server consumes.
 * Usage: PortalEventSender &lt;queue|topic&gt; &lt;event class&gt; &lt;JSON&gt; (broker URI from -Dbroker.uri).
 */
public final class PortalEventSender {

    private PortalEventSender() {
    }

    public static void main(String[] args) throws Exception {
        // no setAccessible: Java 17 refuses it on java.io.File (the invoice and report events carry files)
        Object payload = new ObjectMapper().configure(DeserializationConfig.Feature.CAN_OVERRIDE_ACCESS_MODIFIERS, false)
                .readValue(args[2], Class.forName(args[1]));
        ActiveMQConnectionFactory factory = new ActiveMQConnectionFactory(System.getProperty("broker.uri",
                "tcp://127.0.0.1:61616"));
        Connection connection = factory.createConnection();
        try {
            Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
            Destination destination = "topic".equals(args[0]) ? session.createTopic("galvedex.controlbus.topic")
                    : session.createQueue("galvedex.notification.queue");
            MessageProducer producer = session.createProducer(destination);
            producer.send(session.createObjectMessage((Serializable) payload));
            System.out.println("Sent " + args[1] + " to " + destination);
        } finally {
            connection.close();
        }
    }
}
