/*
 * Receives the vehicles found for a spec id: Jackson binds the array under JSON key
 * GetVehicleBySpecIdResult to vehicle, which stays null if the key is absent.
 */
package com.selledor.ecodrive.model.service.registry;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.selledor.ecodrive.model.registry.Vehicle;

import java.io.Serializable;

public class GetVehicleBySpecIdResponse implements Serializable {
	private static final long serialVersionUID = -1392921381921024931L;

	private Vehicle[] vehicle;

	public Vehicle[] getVehicle() {
		return vehicle;
	}

	@JsonProperty("GetVehicleBySpecIdResult")
	public void setVehicle(Vehicle[] vehicle) {
		this.vehicle = vehicle;
	}
}
