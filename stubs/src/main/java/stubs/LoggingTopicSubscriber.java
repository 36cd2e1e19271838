package stubs;

import com.pelvaro.cpbm.subscriber.TopicSubscriber;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.apache.log4j.Logger;

/**
 * Stand-in for a customer's event subscriber: logs every event it receives.
 */
public class LoggingTopicSubscriber implements InvocationHandler {

    private static Logger logger = Logger.getLogger(LoggingTopicSubscriber.class);

    public static TopicSubscriber create() {
        return (TopicSubscriber) Proxy.newProxyInstance(TopicSubscriber.class.getClassLoader(),
                new Class<?>[] { TopicSubscriber.class }, new LoggingTopicSubscriber());
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {
        if (method.getDeclaringClass() == Object.class) {
            return method.getName().equals("equals") ? proxy == args[0] : method.getName().equals("hashCode")
                    ? System.identityHashCode(proxy) : "LoggingTopicSubscriber";
        }
        logger.info("TopicSubscriber received " + args[0].getClass().getSimpleName() + ": " + args[0]);
        return null;
    }
}
