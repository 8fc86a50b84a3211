/*
 * Undoes an application registration through the user service's removeApplicationRegistration
 * operation. AddApplicationRegistrationRequest carries a whole ApplicationRegistration, but this
 * class names only a registration type string alongside the auth token. It expects a Void
 * response.
 */
package com.selledor.ecodrive.model.service.user;

import com.selledor.ecodrive.model.service.ServiceRequest;
import com.selledor.ecodrive.net.NetworkService;

public class RemoveApplicationRegistrationRequest extends ServiceRequest<Void> {
	private String applicationRegistrationType;
	private String authToken;

	public RemoveApplicationRegistrationRequest() {
		super(Void.class);
	}

	public String getApplicationRegistrationType() {
		return applicationRegistrationType;
	}

	public String getAuthToken() {
		return authToken;
	}

	@Override
	public String getEndpoint() {
		return NetworkService.ENDPOINT_USER + "removeApplicationRegistration";
	}

	public void setApplicationRegistrationType(String applicationRegistrationType) {
		this.applicationRegistrationType = applicationRegistrationType;
	}

	public void setAuthToken(String authToken) {
		this.authToken = authToken;
	}
}
