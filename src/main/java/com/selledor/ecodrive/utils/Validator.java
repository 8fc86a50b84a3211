package com.selledor.ecodrive.utils;

import android.webkit.URLUtil;

/**
 * This class is used to perform validation on values
 */
public class Validator {
	
	/**
	 * @param token
	 * @return true if string is not null
	 */
	public static boolean isValidToken(String token) {
		// Only null is rejected, so empty strings pass as valid.
		return (token != null);
	}

	/**
	 * @param mailId
	 * @return true if string is not null
	 */
	public static boolean isValidMail(String mailId) {
		return (mailId != null);
	}
	
	/**
	 * @param number
	 * @return true if string is not null
	 */
	public static boolean isValidNumber(String number) {
		return (number != null);
	}

	/**
	 * @param string
	 * @return true if string is not null
	 */
	public static boolean isValidString(String string) {
		return (string != null);
	}

	/**
	 * Delegates to URLUtil, which returns false for null or empty input.
	 */
	public static boolean isValidUrl(String url) {
		return URLUtil.isValidUrl(url);
	}

}
