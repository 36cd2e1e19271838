/*
 * Subclass of PortalJobExecutionException, so any catch of the parent type also catches it; each
 * constructor passes its arguments straight to the parent.
 */
package com.galvedex.admin.jobs.exception;

public class PortalJobExecutionError extends PortalJobExecutionException {

	public PortalJobExecutionError() {
		super();
	}

	public PortalJobExecutionError(String message) {
		super(message);
	}
	
    public PortalJobExecutionError(Throwable cause) {
    	super(cause);		
	}
    
	public PortalJobExecutionError(String message, Throwable cause) {
		super(message, cause);		
	}	
}
