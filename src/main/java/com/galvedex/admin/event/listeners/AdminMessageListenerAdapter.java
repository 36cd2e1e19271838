/*
 * Wraps Spring's JMS message listener adapter so that every incoming message is handled with the
 * portal system user set in the current thread's Spring Security context. The superclass then
 * converts the message and invokes the delegate passed to the constructor.
 */
package com.galvedex.admin.event.listeners;

import com.galvedex.model.User;
import com.galvedex.service.UserService;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.Session;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jms.listener.adapter.MessageListenerAdapter;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;

/**
 * This is a JMS Message listener adapter used for receiving messages.  
 * 
 * 
 *
 */
public class AdminMessageListenerAdapter extends MessageListenerAdapter{
	
	/**
	 * Field-injected by Spring; onMessage dereferences it, so the adapter has to be a
	 * container-managed bean.
	 */
	@Autowired
	private UserService userService;
	
	public AdminMessageListenerAdapter(Object delegate) {
		super(delegate);
	}

	@Override
	public void onMessage(Message message, Session session) throws JMSException {
		User user = userService.getSystemUser(UserService.Handle.PORTAL);
        // The principal is the user object, with no credentials and the user's authorities; the
        // three-argument constructor creates an already authenticated token.
        Authentication authentication = new UsernamePasswordAuthenticationToken(user,
                null,
                user.getAuthorities());
        SecurityContextHolder.getContext().setAuthentication(authentication);
        // Delegation comes after the context is set, so the delegate's handler sees the system
        // user.
        super.onMessage(message, session);
	}
}
