/*
 * Holds the auth token plus the old and new password for the user service's changePassword
 * operation, with Void as the response type. The setters store values as given, and nothing here
 * compares or validates the two passwords.
 */
package com.selledor.ecodrive.model.service.user;

import com.selledor.ecodrive.model.service.ServiceRequest;
import com.selledor.ecodrive.net.NetworkService;

public class ChangePasswordRequest extends ServiceRequest<Void> {
	private String authToken;
	private String newPassword;
	private String oldPassword;

	public ChangePasswordRequest() {
		super(Void.class);
	}

	public String getAuthToken() {
		return authToken;
	}

	@Override
	public String getEndpoint() {
		return NetworkService.ENDPOINT_USER + "changePassword";
	}

	public String getNewPassword() {
		return newPassword;
	}

	public String getOldPassword() {
		return oldPassword;
	}

	public void setAuthToken(String authToken) {
		this.authToken = authToken;
	}

	public void setNewPassword(String newPassword) {
		this.newPassword = newPassword;
	}

	public void setOldPassword(String oldPassword) {
		this.oldPassword = oldPassword;
	}
}
