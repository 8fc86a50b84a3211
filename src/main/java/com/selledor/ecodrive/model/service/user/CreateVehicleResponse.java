/*
 * Receives the createVehicle reply: Jackson maps the string under JSON key CreateVehicleResult
 * into vehicleId through the annotated setter.
 */
package com.selledor.ecodrive.model.service.user;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class CreateVehicleResponse implements Serializable {
	private static final long serialVersionUID = -6547759189172800096L;

	private String vehicleId;

	public String getVehicleId() {
		return vehicleId;
	}

	@JsonProperty("CreateVehicleResult")
	public void setVehicleId(String vehicleId) {
		this.vehicleId = vehicleId;
	}
}
