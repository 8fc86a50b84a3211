/*
 * Sends a SAML response string to the authentication service and names SSOSaveUserInfoSAMLResponse
 * as the reply type. The string goes out under the samlResponse key, and the endpoint is built
 * from the shared authentication base.
 */
package com.selledor.ecodrive.model.service.authenticate;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.selledor.ecodrive.model.service.ServiceRequest;
import com.selledor.ecodrive.net.NetworkService;
import com.selledor.ecodrive.util.Utils;

public class SSOSaveUserInfoSAMLRequest extends ServiceRequest<SSOSaveUserInfoSAMLResponse> {

	private static final long serialVersionUID = 8346604152451764024L;
	/**
	 * Passed on as given; nothing here checks or decodes its content.
	 */
	protected String samlResponse;

	public SSOSaveUserInfoSAMLRequest() {
		super(SSOSaveUserInfoSAMLResponse.class);
	}

	/**
	 * The operation name is appended directly to NetworkService.ENDPOINT_AUTHENTICATION, so any
	 * separator has to be part of the constant.
	 */
	@Override
	@JsonIgnore
	public String getEndpoint() {
		Utils.shortLong(NetworkService.ENDPOINT_AUTHENTICATION + "SSOSaveUserInfoSAML");
		return NetworkService.ENDPOINT_AUTHENTICATION + "SSOSaveUserInfoSAML";
	}

	@JsonProperty("samlResponse")
	public String getSamlResponse() {
		return samlResponse;
	}

	@JsonProperty("samlResponse")
	public void setSamlResponse(String samlResponse) {
		this.samlResponse = samlResponse;
	}

}
