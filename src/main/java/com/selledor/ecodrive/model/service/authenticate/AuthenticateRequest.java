/*
 * Carries the application id, email address and password for a login call and names
 * AuthenticateResponse as the type to decode the reply into. Jackson writes the three values under
 * lower-case keys taken from the accessor annotations, not from the local-prefixed field names.
 */
package com.selledor.ecodrive.model.service.authenticate;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.selledor.ecodrive.model.service.ServiceRequest;
import com.selledor.ecodrive.net.NetworkService;
import com.selledor.ecodrive.util.Utils;

public class AuthenticateRequest extends ServiceRequest<AuthenticateResponse> {

	private static final long serialVersionUID = 1L;
	/**
	 * The fields have no annotations, so the JSON keys come only from the annotated getters and
	 * setters below.
	 */
	protected String localApplicationId;
	protected String localEmailAddress;
	protected String localPassword;

	public AuthenticateRequest() {
		super(AuthenticateResponse.class);
	}

	@JsonProperty("applicationId")
	public String getApplicationId() {
		return localApplicationId;
	}

	@JsonProperty("emailAddress")
	public String getEmailAddress() {
		return localEmailAddress;
	}

	/**
	 * Builds the path by joining NetworkService.ENDPOINT_AUTHENTICATION directly to "authenticate"
	 * with no separator added, so any slash must already end the constant.
	 */
	@Override
	@JsonIgnore
	public String getEndpoint() {
		Utils.shortLong(NetworkService.ENDPOINT_AUTHENTICATION + "authenticate");
		return NetworkService.ENDPOINT_AUTHENTICATION + "authenticate";
	}

	/**
	 * The password is serialised in plain form into the request body under the key password.
	 */
	@JsonProperty("password")
	public String getPassword() {
		return localPassword;
	}

	@JsonProperty("applicationId")
	public void setApplicationId(String applicationId) {
		this.localApplicationId = applicationId;
	}

	@JsonProperty("emailAddress")
	public void setEmailAddress(String emailAddress) {
		this.localEmailAddress = emailAddress;
	}

	@JsonProperty("password")
	public void setPassword(String password) {
		this.localPassword = password;
	}

}
