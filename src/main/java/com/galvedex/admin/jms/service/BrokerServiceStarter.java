/*
 * Starts an ActiveMQ XBean broker through a TaskExecutor. init submits a task that fetches the
 * broker bean from the application context and starts it, so the start can run on another thread.
 * Both the executor and the application context must be set before init is called.
 */
package com.galvedex.admin.jms.service;

import org.apache.activemq.xbean.XBeanBrokerService;
import org.apache.log4j.Logger;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.core.task.TaskExecutor;

public class BrokerServiceStarter implements ApplicationContextAware{
	
	private TaskExecutor  taskExecutor;
       
	public TaskExecutor getTaskExecutor() {
		return taskExecutor;
	}

	public void setTaskExecutor(TaskExecutor taskExecutor) {
		this.taskExecutor = taskExecutor;
	}

	private static Logger logger = Logger.getLogger(BrokerServiceStarter.class);

	
	 /**
	  * Replaced by the task in init with the context's bean, so a value given through the setter
	  * before init does not survive it.
	  */
	 private XBeanBrokerService xBeanBrokerService=null;

	 private ApplicationContext applicationContext=null;
	 
	   
	public XBeanBrokerService getxBeanBrokerService() {
			return xBeanBrokerService;
		}


		public void setxBeanBrokerService(XBeanBrokerService xBeanBrokerService) {
			this.xBeanBrokerService = xBeanBrokerService;
		}

 


	/**
	 * Starts the broker service asynchronously on the task executor.
	 */
	public void init() throws Exception {
		logger.debug("##in init()");
	        this.taskExecutor.execute(new Runnable(){
            @Override
            public void run() {
            	// Lookup by type throws if the context has zero or several XBeanBrokerService
            	// beans; that call is outside the try, so such an exception is not logged here.
            	xBeanBrokerService=applicationContext.getBean(XBeanBrokerService.class);
            	try {
    				xBeanBrokerService.start();
    			} catch (Exception e) {
    				// Start failures are logged and not rethrown out of the task.
    				logger.error("Error while init ... ",e);
    			}
            }
        });
        	// Reached once the task is handed off; with an asynchronous executor the broker may
        	// not have started yet.
        	logger.debug("##exit init()");
	}


	/* (non-Javadoc)
	 * @see org.springframework.context.ApplicationContextAware#setApplicationContext(org.springframework.context.ApplicationContext)
	 */
	@Override
	public void setApplicationContext(ApplicationContext applicationContext) {
		this.applicationContext=applicationContext;
		
	}
}
