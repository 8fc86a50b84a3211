/*
 * Describes a driver by id, default load, owner flag and a nested Vehicle, with each one bound
 * through annotations on its getter and setter. Vehicle is read and written as a nested object
 * using its own mapping.
 */
package com.selledor.ecodrive.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class Driver implements Serializable {
	private static final long serialVersionUID = 2576149375751772401L;

	private int defaultLoad;
	private String driverId;
	private boolean owner;
	private Vehicle vehicle;

	@JsonProperty(value="DefaultLoad")
	public int getDefaultLoad() {
		return defaultLoad;
	}
	
	@JsonProperty(value="DriverId")
	public String getDriverId() {
		return driverId;
	}

	@JsonProperty(value="Vehicle")
	public Vehicle getVehicle() {
		return vehicle;
	}
	
	/**
	 * Without the annotation on both accessors, isOwner and setOwner would map to the key "owner";
	 * the annotation makes it IsOwner.
	 */
	@JsonProperty(value="IsOwner")
	public boolean isOwner() {
		return owner;
	}
	
	@JsonProperty(value="DefaultLoad")
	public void setDefaultLoad(int defaultLoad) {
		this.defaultLoad = defaultLoad;
	}
	
	@JsonProperty(value="DriverId")
	public void setDriverId(String driverId) {
		this.driverId = driverId;
	}
	
	@JsonProperty(value="IsOwner")
	public void setOwner(boolean owner) {
		this.owner = owner;
	}

	@JsonProperty(value="Vehicle")
	public void setVehicle(Vehicle vehicle) {
		this.vehicle = vehicle;
	}
}
