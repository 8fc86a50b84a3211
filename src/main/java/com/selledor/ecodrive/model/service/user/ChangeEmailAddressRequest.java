/*
 * Bundles what the user service's changeEmailAddress operation takes: the auth token, the new
 * address, the password and a Language value. All four start null and are only stored and
 * returned, with no check of format or presence. The response type is Void.
 */
package com.selledor.ecodrive.model.service.user;

import com.selledor.ecodrive.model.Language;
import com.selledor.ecodrive.model.service.ServiceRequest;
import com.selledor.ecodrive.net.NetworkService;

public class ChangeEmailAddressRequest extends ServiceRequest<Void> {
	private String authToken;
	private Language language;
	private String newEmailAddress;
	private String password;

	public ChangeEmailAddressRequest() {
		super(Void.class);
	}

	public String getAuthToken() {
		return authToken;
	}

	@Override
	public String getEndpoint() {
		return NetworkService.ENDPOINT_USER + "changeEmailAddress";
	}

	public Language getLanguage() {
		return language;
	}

	public String getNewEmailAddress() {
		return newEmailAddress;
	}

	public String getPassword() {
		return password;
	}

	public void setAuthToken(String authToken) {
		this.authToken = authToken;
	}

	public void setLanguage(Language language) {
		this.language = language;
	}

	public void setNewEmailAddress(String newEmailAddress) {
		this.newEmailAddress = newEmailAddress;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
