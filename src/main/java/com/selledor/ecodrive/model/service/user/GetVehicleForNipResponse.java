/*
 * Receives a single Vehicle from the model package, not the registry one. Jackson takes it from
 * JSON key GetVehicleForNipResult through the annotated setter.
 */
package com.selledor.ecodrive.model.service.user;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.selledor.ecodrive.model.Vehicle;

import java.io.Serializable;

public class GetVehicleForNipResponse implements Serializable {
	private static final long serialVersionUID = -6244048926150397121L;

	private Vehicle vehicle;

	public Vehicle getVehicle() {
		return vehicle;
	}

	@JsonProperty("GetVehicleForNipResult")
	public void setVehicle(Vehicle vehicle) {
		this.vehicle = vehicle;
	}
}
