/*
 * Sends the caller's auth token and a confirmation code to the user service's verifyEmailAddress
 * endpoint. Both values stay null until set, and the response type is Void.
 */
package com.selledor.ecodrive.model.service.user;

import com.selledor.ecodrive.model.service.ServiceRequest;
import com.selledor.ecodrive.net.NetworkService;

public class VerifyEmailAddressRequest extends ServiceRequest<Void> {
	private String authToken;
	private String confirmationCode;

	public VerifyEmailAddressRequest() {
		super(Void.class);
	}

	public String getAuthToken() {
		return authToken;
	}

	public String getConfirmationCode() {
		return confirmationCode;
	}

	@Override
	public String getEndpoint() {
		return NetworkService.ENDPOINT_USER + "verifyEmailAddress";
	}

	public void setAuthToken(String authToken) {
		this.authToken = authToken;
	}

	public void setConfirmationCode(String confirmationCode) {
		this.confirmationCode = confirmationCode;
	}
}
