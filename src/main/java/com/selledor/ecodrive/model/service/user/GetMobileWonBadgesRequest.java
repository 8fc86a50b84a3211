/*
 * Asks the social endpoint, not the user one, for the badges won on a vehicle, sending an auth
 * token, a vehicle id and a language. The language here is a plain int rather than the Language
 * type used by ChangeEmailAddressRequest, and it reads 0 until set.
 */
package com.selledor.ecodrive.model.service.user;

import com.selledor.ecodrive.model.service.ServiceRequest;
import com.selledor.ecodrive.net.NetworkService;

public class GetMobileWonBadgesRequest extends ServiceRequest<GetMobileWonBadgesResponse> {
	private String authToken;
	private int language;
	private String vehicleId;

	public GetMobileWonBadgesRequest() {
		super(GetMobileWonBadgesResponse.class);
	}

	public String getAuthToken() {
		return authToken;
	}

	@Override
	public String getEndpoint() {
		return NetworkService.END_POINT_SOCIAL + "getMobileWonBadges";
	}

	public int getLanguage() {
		return language;
	}

	public String getVehicleId() {
		return vehicleId;
	}

	public void setAuthToken(String authToken) {
		this.authToken = authToken;
	}

	public void setLanguage(int language) {
		this.language = language;
	}

	public void setVehicleId(String vehicleId) {
		this.vehicleId = vehicleId;
	}
}
