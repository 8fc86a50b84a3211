/*
 * Builds a call to the user service's addDriver operation with an auth token, a vehicle id and a
 * default load. defaultLoad is an int, so it reads 0 unless set, while the two strings start null.
 * Void.class is given as the response type.
 */
package com.selledor.ecodrive.model.service.user;

import com.selledor.ecodrive.model.service.ServiceRequest;
import com.selledor.ecodrive.net.NetworkService;

public class AddDriverRequest extends ServiceRequest<Void> {
	private String authToken;
	private int defaultLoad;
	private String vehicleId;

	public AddDriverRequest() {
		super(Void.class);
	}

	public String getAuthToken() {
		return authToken;
	}

	public int getDefaultLoad() {
		return defaultLoad;
	}

	@Override
	public String getEndpoint() {
		return NetworkService.ENDPOINT_USER + "addDriver";
	}

	public String getVehicleId() {
		return vehicleId;
	}

	public void setAuthToken(String authToken) {
		this.authToken = authToken;
	}

	public void setDefaultLoad(int defaultLoad) {
		this.defaultLoad = defaultLoad;
	}

	public void setVehicleId(String vehicleId) {
		this.vehicleId = vehicleId;
	}
}
