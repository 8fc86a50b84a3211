package com.selledor.ecodrive.taskscheduler.exception;

/**
 * Checked exception; the message may be built from a webservice name and URL.
 */
public class WebServiceException extends Exception {

	private static final long serialVersionUID = 5201465796714363809L;

	public WebServiceException(String message) {
		super(message);
	}

	public WebServiceException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * Creates a message basing on the webservice link and name
	 * 
	 * @param wsName
	 *            webservice name
	 * @param url
	 *            webservice url
	 * @return message basing on the webservice link and name
	 */
	private static String buildMsg(String wsName, String url) {
		// Name "login" and url "/auth" give "WebServiceException: ws name [login] url [/auth] ".
		// Null values appear as "null".
		return "WebServiceException: " + "ws name [" + wsName + "] " + "url [" + url + "] ";
	}

	/**
	 * Constructs an WebServiceException
	 * 
	 * @param wsName
	 *            webservice name
	 * @param url
	 *            webservice url
	 * @param cause
	 *            throwable cause
	 */
	public WebServiceException(String wsName, String url, Throwable cause) {
		super(buildMsg(wsName, url), cause);
	}

}
