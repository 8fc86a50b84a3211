/*
 * Holds the email address, new password and security code sent to the user service's
 * resetPasswordConfirmation endpoint. All three fields start null and change only through their
 * setters, and the class does not check any of them before sending. No auth token is part of this
 * request.
 */
package com.selledor.ecodrive.model.service.user;

import com.selledor.ecodrive.model.service.ServiceRequest;
import com.selledor.ecodrive.net.NetworkService;

public class ResetPasswordConfirmationRequest extends ServiceRequest<Void> {
	private String emailAddress;
	private String newPassword;
	private String securityCode;

	public ResetPasswordConfirmationRequest() {
		super(Void.class);
	}

	public String getEmailAddress() {
		return emailAddress;
	}

	@Override
	public String getEndpoint() {
		return NetworkService.ENDPOINT_USER + "resetPasswordConfirmation";
	}

	public String getNewPassword() {
		return newPassword;
	}

	public String getSecurityCode() {
		return securityCode;
	}

	public void setEmailAddress(String emailAddress) {
		this.emailAddress = emailAddress;
	}

	public void setNewPassword(String newPassword) {
		this.newPassword = newPassword;
	}

	public void setSecurityCode(String securityCode) {
		this.securityCode = securityCode;
	}
}
