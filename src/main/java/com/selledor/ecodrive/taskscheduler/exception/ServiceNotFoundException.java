/*
 * A checked exception with an optional message and no constructor taking a cause; it adds no
 * fields of its own.
 */
package com.selledor.ecodrive.taskscheduler.exception;

public class ServiceNotFoundException extends Exception {
    private static final long serialVersionUID = -638188757289130442L;
    
    public ServiceNotFoundException() {
        super();
    }
    
    public ServiceNotFoundException(String message) {
        super(message);
    }
}
