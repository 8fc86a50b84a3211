/*
 * Counterpart to AddDriverRequest: it sends an auth token and a vehicle id, with no default load,
 * to the user service's removeDriver operation, with Void as the response type.
 */
package com.selledor.ecodrive.model.service.user;

import com.selledor.ecodrive.model.service.ServiceRequest;
import com.selledor.ecodrive.net.NetworkService;

public class RemoveDriver extends ServiceRequest<Void> {
	private String authToken;
	private String vehicleId;

	public RemoveDriver() {
		super(Void.class);
	}

	public String getAuthToken() {
		return authToken;
	}

	@Override
	public String getEndpoint() {
		return NetworkService.ENDPOINT_USER + "removeDriver";
	}

	public String getVehicleId() {
		return vehicleId;
	}

	public void setAuthToken(String authToken) {
		this.authToken = authToken;
	}

	public void setVehicleId(String vehicleId) {
		this.vehicleId = vehicleId;
	}
}
