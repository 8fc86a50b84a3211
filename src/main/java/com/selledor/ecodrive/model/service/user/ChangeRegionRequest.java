/*
 * Carries an auth token and a region string to the user service's changeRegion operation and
 * expects no result (Void). The region is a free string here, unlike the registry requests, which
 * take it from a MarketCode.
 */
package com.selledor.ecodrive.model.service.user;

import com.selledor.ecodrive.model.service.ServiceRequest;
import com.selledor.ecodrive.net.NetworkService;

public class ChangeRegionRequest extends ServiceRequest<Void> {
	private String authToken;
	private String region;

	public ChangeRegionRequest() {
		super(Void.class);
	}

	public String getAuthToken() {
		return authToken;
	}

	@Override
	public String getEndpoint() {
		return NetworkService.ENDPOINT_USER + "changeRegion";
	}

	public String getRegion() {
		return region;
	}

	public void setAuthToken(String authToken) {
		this.authToken = authToken;
	}

	public void setRegion(String region) {
		this.region = region;
	}
}
