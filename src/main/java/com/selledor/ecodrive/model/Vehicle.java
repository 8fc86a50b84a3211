/*
 * Vehicle record that Jackson binds from the JSON names in the field annotations. It holds the
 * colour, registration, ids, a start-stop flag, conversion details and the in-car application. It
 * also carries a separately set registry vehicle object that has no JSON name annotation. All
 * members are plain getter/setter pairs.
 */
package com.selledor.ecodrive.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class Vehicle implements Serializable {
	private static final long serialVersionUID = 8141966600711609385L;

	@JsonProperty("Application")
	private InCarApplication application;

	@JsonProperty("Colour")
	private String colour;

	@JsonProperty("ConversionDetails")
	private ConversionDetails conversionDetails;

	@JsonProperty("EcoIndexSpecId")
	private String ecoIndexSpecId;

	/**
	 * A primitive boolean, so it reads false until set, unlike the nullable wrapper fields in
	 * other model classes.
	 */
	@JsonProperty("IsStartStop")
	private boolean isStartStop;

	@JsonProperty("Nip")
	private String nip;

	@JsonProperty("Registration")
	private String registration;

	@JsonProperty("VehicleId")
	private String vehicleId;

	/**
	 * The type is fully qualified because the registry class shares this class's simple name. It
	 * is the only field here without a JSON name annotation, and it is filled through
	 * setVehicleInfo.
	 */
	private com.selledor.ecodrive.model.registry.Vehicle vehicleInfo;

	public InCarApplication getApplication() {
		return application;
	}

	public String getColour() {
		return colour;
	}

	public ConversionDetails getConversionDetails() {
		return conversionDetails;
	}

	public String getEcoIndexSpecId() {
		return ecoIndexSpecId;
	}

	public String getNip() {
		return nip;
	}

	public String getRegistration() {
		return registration;
	}

	public String getVehicleId() {
		return vehicleId;
	}

	public com.selledor.ecodrive.model.registry.Vehicle getVehicleInfo() {
		return vehicleInfo;
	}

	public boolean isStartStop() {
		return isStartStop;
	}

	public void setApplication(InCarApplication application) {
		this.application = application;
	}

	public void setColour(String colour) {
		this.colour = colour;
	}

	public void setConversionDetails(ConversionDetails conversionDetails) {
		this.conversionDetails = conversionDetails;
	}

	public void setEcoIndexSpecId(String ecoIndexSpecId) {
		this.ecoIndexSpecId = ecoIndexSpecId;
	}

	public void setNip(String nip) {
		this.nip = nip;
	}

	public void setRegistration(String registration) {
		this.registration = registration;
	}

	public void setStartStop(boolean isStartStop) {
		this.isStartStop = isStartStop;
	}

	public void setVehicleId(String vehicleId) {
		this.vehicleId = vehicleId;
	}

	public void setVehicleInfo(
			com.selledor.ecodrive.model.registry.Vehicle vehicleInfo) {
		this.vehicleInfo = vehicleInfo;
	}

}
