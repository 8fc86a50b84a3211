/*
 * Receives the registry vehicle list: Jackson binds the array under JSON key GetVehiclesResult to
 * vehicles, which stays null when the response lacks that key.
 */
package com.selledor.ecodrive.model.service.registry;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.selledor.ecodrive.model.registry.Vehicle;

import java.io.Serializable;

public class GetVehiclesResponse implements Serializable {
	private static final long serialVersionUID = -3171251877130471558L;

	private Vehicle[] vehicles;

	public Vehicle[] getVehicles() {
		return vehicles;
	}
	

	@JsonProperty("GetVehiclesResult")
	public void setVehicles(Vehicle[] vehicles) {
		this.vehicles = vehicles;
	}
}
