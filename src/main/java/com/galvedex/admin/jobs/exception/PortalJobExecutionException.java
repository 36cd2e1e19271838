/*
 * Checked exception thrown by job items' process() methods to signal a failure; its constructors
 * mirror those of Exception.
 */
package com.galvedex.admin.jobs.exception;

public class PortalJobExecutionException extends Exception {

	public PortalJobExecutionException() {
		super();
	}

	public PortalJobExecutionException(String message) {
		super(message);
	}
	
    public PortalJobExecutionException(Throwable cause) {
		super(cause);		
	}
    
	public PortalJobExecutionException(String message, Throwable cause) {
		super(message, cause);		
	}
}
