package com.galvedex.admin;

import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * Starts the admin server: broker, listener containers and scheduler from applicationContext-admin.xml.
 */
public final class AdminServer {

    private AdminServer() {
    }

    public static void main(String[] args) {
        ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext("applicationContext-admin.xml");
        context.registerShutdownHook();
    }
}
