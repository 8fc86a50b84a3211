/*
 * Decodes the reply to an authentication call, holding the single string found under the
 * AuthenticateResult key.
 */
package com.selledor.ecodrive.model.service.authenticate;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class AuthenticateResponse implements Serializable {

	private static final long serialVersionUID = -7830864116158953186L;
	/**
	 * Stays null when the reply lacks the AuthenticateResult key, since nothing sets a default.
	 */
	protected String localAuthenticateResult;

	@JsonProperty("AuthenticateResult")
	public String getAuthenticateResult() {
		return localAuthenticateResult;
	}

	@JsonProperty("AuthenticateResult")
	public void setAuthenticateResult(String authenticateResult) {
		this.localAuthenticateResult = authenticateResult;
	}

}
