/*
 * Pairs the caller's auth token with a Vehicle object for the user service's updateVehicle
 * endpoint. The setter stores the Vehicle reference it is given rather than a copy.
 */
package com.selledor.ecodrive.model.service.user;

import com.selledor.ecodrive.model.Vehicle;
import com.selledor.ecodrive.model.service.ServiceRequest;
import com.selledor.ecodrive.net.NetworkService;

public class UpdateVehicleRequest extends ServiceRequest<Void> {
	private String authToken;
	private Vehicle vehicle;

	public UpdateVehicleRequest() {
		super(Void.class);
	}

	public String getAuthToken() {
		return authToken;
	}

	@Override
	public String getEndpoint() {
		return NetworkService.ENDPOINT_USER + "updateVehicle";
	}

	public Vehicle getVehicle() {
		return vehicle;
	}

	public void setAuthToken(String authToken) {
		this.authToken = authToken;
	}

	public void setVehicle(Vehicle vehicle) {
		this.vehicle = vehicle;
	}
}
