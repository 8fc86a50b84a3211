/*
 * Carries an email address and a Language value to the user service's resetPassword endpoint, with
 * Void as its result type. Both fields stay null until set, and the request holds no auth token.
 */
package com.selledor.ecodrive.model.service.user;

import com.selledor.ecodrive.model.Language;
import com.selledor.ecodrive.model.service.ServiceRequest;
import com.selledor.ecodrive.net.NetworkService;

public class ResetPasswordRequest extends ServiceRequest<Void> {
	private String emailAddress;
	private Language language;

	public ResetPasswordRequest() {
		super(Void.class);
	}

	public String getEmailAddress() {
		return emailAddress;
	}

	@Override
	public String getEndpoint() {
		return NetworkService.ENDPOINT_USER + "resetPassword";
	}

	public Language getLanguage() {
		return language;
	}

	public void setEmailAddress(String emailAddress) {
		this.emailAddress = emailAddress;
	}

	public void setLanguage(Language language) {
		this.language = language;
	}
}
