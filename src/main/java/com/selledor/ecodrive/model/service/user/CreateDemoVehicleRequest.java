/*
 * Sends a Vehicle from the model package, with an auth token, to the user service's
 * createDemoVehicle operation, typed Void for its response. Unlike CreateVehicleRequest, it
 * carries no default load and maps back no vehicle id.
 */
package com.selledor.ecodrive.model.service.user;

import com.selledor.ecodrive.model.Vehicle;
import com.selledor.ecodrive.model.service.ServiceRequest;
import com.selledor.ecodrive.net.NetworkService;

public class CreateDemoVehicleRequest extends ServiceRequest<Void> {
	private String authToken;
	private Vehicle vehicle;

	public CreateDemoVehicleRequest() {
		super(Void.class);
	}

	public String getAuthToken() {
		return authToken;
	}

	@Override
	public String getEndpoint() {
		return NetworkService.ENDPOINT_USER + "createDemoVehicle";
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
