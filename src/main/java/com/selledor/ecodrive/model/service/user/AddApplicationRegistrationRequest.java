/*
 * Carries an application registration and an auth token to the user service's
 * addApplicationRegistration operation, with Void.class passed as the response type to match the
 * Void type argument. Both fields stay null until their setters run.
 */
package com.selledor.ecodrive.model.service.user;

import com.selledor.ecodrive.model.ApplicationRegistration;
import com.selledor.ecodrive.model.service.ServiceRequest;
import com.selledor.ecodrive.net.NetworkService;

public class AddApplicationRegistrationRequest extends ServiceRequest<Void> {
	private ApplicationRegistration applicationRegistration;
	private String authToken;

	public AddApplicationRegistrationRequest() {
		super(Void.class);
	}

	public ApplicationRegistration getApplicationRegistration() {
		return applicationRegistration;
	}

	public String getAuthToken() {
		return authToken;
	}

	@Override
	public String getEndpoint() {
		// The operation name is appended to ENDPOINT_USER directly, with no separator added here.
		return NetworkService.ENDPOINT_USER + "addApplicationRegistration";
	}

	public void setApplicationRegistration(ApplicationRegistration applicationRegistration) {
		this.applicationRegistration = applicationRegistration;
	}

	public void setAuthToken(String authToken) {
		this.authToken = authToken;
	}
}
