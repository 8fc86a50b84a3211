/*
 * Request body that carries only the caller's auth token to the user service's
 * resendVerificationEmail endpoint; it passes Void.class to its superclass to match the Void type
 * argument.
 */
package com.selledor.ecodrive.model.service.user;

import com.selledor.ecodrive.model.service.ServiceRequest;
import com.selledor.ecodrive.net.NetworkService;

public class ResendVerificationEmailRequest extends ServiceRequest<Void> {
	private String authToken;

	public ResendVerificationEmailRequest() {
		super(Void.class);
	}

	public String getAuthToken() {
		return authToken;
	}

	@Override
	public String getEndpoint() {
		return NetworkService.ENDPOINT_USER + "resendVerificationEmail";
	}

	public void setAuthToken(String authToken) {
		this.authToken = authToken;
	}
}
