/*
 * Subclass of Spring's JMS message listener adapter that puts the portal system user in the Spring
 * Security context before the superclass converts each message and invokes the delegate. The
 * no-argument constructor lets the delegate be configured later through the inherited setter.
 */
package com.pelvaro.cpbm.jms.listener.adapter;

import com.galvedex.model.User;
import com.galvedex.service.UserService;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.Session;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;

/**
 * Extends spring's
 * {@link org.springframework.jms.listener.adapter.MessageListenerAdapter} and
 * authenticates as the portal system user before handling each message.
 */
public class MessageListenerAdapter extends org.springframework.jms.listener.adapter.MessageListenerAdapter {

    /**
     * Field-injected; onMessage dereferences it, so instances must be created by the Spring
     * container.
     */
    @Autowired
    private UserService userService;

    public MessageListenerAdapter() {
    }

    public MessageListenerAdapter(Object delegate) {
        super(delegate);
    }

    @Override
    public void onMessage(Message message, Session session) throws JMSException {
        // The system user is looked up again for every message and is not cached.
        User user = userService.getSystemUser(UserService.Handle.PORTAL);
        Authentication authentication = new UsernamePasswordAuthenticationToken(user, null, user.getAuthorities());
        SecurityContextHolder.getContext().setAuthentication(authentication);
        // Called only after authentication is set, so the delegate's handler runs as the system
        // user.
        super.onMessage(message, session);
    }
}
