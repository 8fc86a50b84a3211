/*
 * Carries a Vehicle, a default load and an auth token to the user service's createVehicle
 * operation. Its response type is CreateVehicleResponse, which holds a vehicle id string.
 * defaultLoad reads 0 if setDefaultLoad is never called.
 */
package com.selledor.ecodrive.model.service.user;

import com.selledor.ecodrive.model.Vehicle;
import com.selledor.ecodrive.model.service.ServiceRequest;
import com.selledor.ecodrive.net.NetworkService;

public class CreateVehicleRequest extends ServiceRequest<CreateVehicleResponse> {
	private String authToken;
	private int defaultLoad;
	private Vehicle vehicle;

	public CreateVehicleRequest() {
		super(CreateVehicleResponse.class);
	}

	public String getAuthToken() {
		return authToken;
	}

	public int getDefaultLoad() {
		return defaultLoad;
	}

	@Override
	public String getEndpoint() {
		return NetworkService.ENDPOINT_USER + "createVehicle";
	}

	public Vehicle getVehicle() {
		return vehicle;
	}

	public void setAuthToken(String authToken) {
		this.authToken = authToken;
	}

	public void setDefaultLoad(int defaultLoad) {
		this.defaultLoad = defaultLoad;
	}

	public void setVehicle(Vehicle vehicle) {
		this.vehicle = vehicle;
	}
}
