/*
 * Sends an access token, an application id and one further identifier to the token validation
 * operation and names SSOValidateTokenResponse as the reply type. Each value goes out under the
 * lower-case key set on its accessors, and the endpoint is built from the shared authentication
 * base.
 */
package com.selledor.ecodrive.model.service.authenticate;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.selledor.ecodrive.model.service.ServiceRequest;
import com.selledor.ecodrive.net.NetworkService;
import com.selledor.ecodrive.util.Utils;

public class SSOValidateTokenRequest extends ServiceRequest<SSOValidateTokenResponse> {

	private static final long serialVersionUID = -6313346760475915631L;
	protected String accessToken;
	protected String applicationId;
	protected String fiatId;

	public SSOValidateTokenRequest() {
		super(SSOValidateTokenResponse.class);
	}

	@JsonProperty("accessToken")
	public String getAccessToken() {
		return accessToken;
	}

	/**
	 * There is no annotation here, but the setter's applicationId annotation matches this getter's
	 * derived name, so both read and write the same JSON key.
	 */
	public String getApplicationId() {
		return applicationId;
	}

	/**
	 * Joins NetworkService.ENDPOINT_AUTHENTICATION and "SSOValidateToken" with no separator,
	 * matching the pattern of the other authentication requests.
	 */
	@Override
	@JsonIgnore
	public String getEndpoint() {
		Utils.shortLong(NetworkService.ENDPOINT_AUTHENTICATION + "SSOValidateToken");
		return NetworkService.ENDPOINT_AUTHENTICATION + "SSOValidateToken";
	}

	@JsonProperty("fiatId")
	public String getFiatId() {
		return fiatId;
	}

	@JsonProperty("accessToken")
	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	@JsonProperty("applicationId")
	public void setApplicationId(String applicationId) {
		this.applicationId = applicationId;
	}

	@JsonProperty("fiatId")
	public void setFiatId(String fiatId) {
		this.fiatId = fiatId;
	}

}
