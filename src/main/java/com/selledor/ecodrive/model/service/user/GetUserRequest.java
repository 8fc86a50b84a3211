/*
 * Requests the current user from the user service's GetUser_Filtered operation with only an auth
 * token, and expects the answer mapped into GetUserResponse.
 */
package com.selledor.ecodrive.model.service.user;

import com.selledor.ecodrive.model.service.ServiceRequest;
import com.selledor.ecodrive.net.NetworkService;

public class GetUserRequest extends ServiceRequest<GetUserResponse> {
	private String authToken;

	public GetUserRequest() {
		super(GetUserResponse.class);
	}

	public String getAuthToken() {
		return authToken;
	}

	@Override
	public String getEndpoint() {
		return NetworkService.ENDPOINT_USER + "GetUser_Filtered";
	}

	public void setAuthToken(String authToken) {
		this.authToken = authToken;
	}
}
