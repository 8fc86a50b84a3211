package com.selledor.ecodrive.taskscheduler.exception;

/**
 * Checked exception; the message may be built from a service error code and description.
 */
public class ServiceException extends Exception {

	private static final long serialVersionUID = 6317160222532695118L;

	public ServiceException(String message) {
		super(message);
	}

	public ServiceException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * Creates a message basing on the error returned by the service
	 * 
	 * @param errorCode
	 *            error code
	 * @param errorDescription
	 *            error description
	 * @return message basing on the service error
	 */
	private static String buildMsg(long errorCode, String errorDescription) {
		// Code 500 and "Timeout" give "ServiceException: error code [500] error description
		// [Timeout] ". A null description appears as "null".
		return "ServiceException: " + "error code [" + errorCode + "] " + "error description [" + errorDescription + "] ";
	}

	/**
	 * Constructs an ServiceException
	 * 
	 * @param errorCode
	 *            error code
	 * @param errorDescription
	 *            error description
	 */
	public ServiceException(long errorCode, String errorDescription) {
		super(buildMsg(errorCode, errorDescription));
	}

}
