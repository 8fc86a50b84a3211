/*
 * A checked exception with an optional message; there is no constructor taking a cause.
 */
package com.selledor.ecodrive.taskscheduler.exception;

public class ServerInternalException extends Exception {

	private static final long serialVersionUID = 5974748191598251295L;

	public ServerInternalException() {
		super();
	}

	public ServerInternalException(String message) {
		super(message);
	}

}
