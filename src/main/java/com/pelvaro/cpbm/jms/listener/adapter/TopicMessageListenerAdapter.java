/*
 * Sets Spring Security authentication for topic listeners. For each message it logs at debug
 * level, puts the portal system user into the thread's security context, and then lets Spring's
 * adapter convert the message and call the delegate.
 */
package com.pelvaro.cpbm.jms.listener.adapter;

import com.galvedex.model.User;
import com.galvedex.service.UserService;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.Session;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;

/**
 * This class extends the spring's
 * {@link org.springframework.jms.listener.adapter.MessageListenerAdapter} . The
 * purpose is to set the Authentication for the TopicMessageListenerAdapters
 * 
 * 
 */
public class TopicMessageListenerAdapter extends org.springframework.jms.listener.adapter.MessageListenerAdapter {

    private static Logger logger = Logger.getLogger(TopicMessageListenerAdapter.class);
    /**
     * Field-injected; onMessage dereferences it, so the adapter must be a Spring-managed bean.
     */
    @Autowired
    private UserService   userService;

    public TopicMessageListenerAdapter() {
    }

    public TopicMessageListenerAdapter(Object delegate) {
        super(delegate);
    }

    @Override
    public void onMessage(Message message, Session session) throws JMSException {
        logger.debug("..MessageListenerAdapater..onMessage()...");
        User user = userService.getSystemUser(UserService.Handle.PORTAL);
        // An authenticated token holding the user object as principal, no credentials, and the
        // user's authorities.
        Authentication authentication = new UsernamePasswordAuthenticationToken(user, null, user.getAuthorities());
        SecurityContextHolder.getContext().setAuthentication(authentication);
        // Delegation follows the context change, so the delegate's method runs with the system
        // user's authorities.
        super.onMessage(message, session);
    }
}
