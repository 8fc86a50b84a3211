/*
 * A checked exception carrying a message and an optional cause, with no state of its own.
 */
package com.selledor.ecodrive.taskscheduler.exception;

public class FiatException extends Exception {

	private static final long serialVersionUID = 5782834303653121687L;

	public FiatException(String message) {
		super(message);
	}

	public FiatException(String message, Throwable cause) {
		super(message, cause);
	}

}
