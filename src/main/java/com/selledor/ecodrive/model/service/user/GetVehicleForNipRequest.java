/*
 * Looks up a vehicle by a nip string through the user service's getVehicleForNip operation, sent
 * with an auth token. The result arrives as a GetVehicleForNipResponse holding one Vehicle.
 */
package com.selledor.ecodrive.model.service.user;

import com.selledor.ecodrive.model.service.ServiceRequest;
import com.selledor.ecodrive.net.NetworkService;

public class GetVehicleForNipRequest extends ServiceRequest<GetVehicleForNipResponse> {
	private String authToken;
	private String nip;

	public GetVehicleForNipRequest() {
		super(GetVehicleForNipResponse.class);
	}

	public String getAuthToken() {
		return authToken;
	}

	@Override
	public String getEndpoint() {
		return NetworkService.ENDPOINT_USER + "getVehicleForNip";
	}

	public String getNip() {
		return nip;
	}

	public void setAuthToken(String authToken) {
		this.authToken = authToken;
	}

	public void setNip(String nip) {
		this.nip = nip;
	}
}
