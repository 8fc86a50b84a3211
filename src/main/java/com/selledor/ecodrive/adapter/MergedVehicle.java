/*
 * Holds one vehicle as a flat set of fields drawn from two sources. Model, doors, fuel, engine and
 * eco-index values come from the registry Vehicle. Colour, conversion details, start-stop flag,
 * nip, registration and vehicle id come from the other Vehicle type. The adapters only read it:
 * BrandLogoAdapter picks a logo from getModelId, and VehicleAdapter builds the image path and
 * labels from the model id, colour and commercial names. Every field also has a setter, so callers
 * can overwrite values after construction.
 */
package com.selledor.ecodrive.adapter;

import com.selledor.ecodrive.model.ConversionDetails;
import com.selledor.ecodrive.model.registry.Vehicle;

/**
 * Combines the registry details of a vehicle with the user's own vehicle data.
 */
public class MergedVehicle {
	private String vehicleId;
	/**
	 * Used by the adapters both as the key into Constants.checkBrandCode and as part of the stored
	 * image path.
	 */
	private String modelId;
	private String registration;
	private String modelCommercialName;
	private String noOfDoorsId;
	private String noOfDoorsCommercialName;
	/**
	 * VehicleAdapter matches this value against its Colour array to get the image colour id and
	 * the shown colour name.
	 */
	private String colour;
	private String fuelTypeId;
	private String fuelTypeCommercialName;
	private String engineId;
	private String engineCommercialName;
	private String ecoIndexSpecId;
	private String nip;
	private ConversionDetails conversionDetails;
	/**
	 * Stays false when the constructor is given no second source.
	 */
	private boolean isStartStop;

	/**
	 * Either argument may be null, and the fields that argument would fill keep their defaults.
	 * For example, new MergedVehicle(registry, null) has a model id and names but a null colour
	 * and registration, and isStartStop is false. With both arguments null, every String field is
	 * null.
	 */
	public MergedVehicle(Vehicle registryDetail, com.selledor.ecodrive.model.Vehicle remoteDetail) {
		if (registryDetail != null) {
			this.ecoIndexSpecId = registryDetail.getEcoIndexSpecId();
			this.modelId = registryDetail.getModelId();
			this.modelCommercialName = registryDetail.getModelCommercialName();
			this.noOfDoorsId = registryDetail.getNoOfDoorsId();
			this.noOfDoorsCommercialName = registryDetail.getNoOfDoorsCommercialName();
			this.fuelTypeId = registryDetail.getFuelTypeId();
			this.fuelTypeCommercialName = registryDetail.getFuelTypeCommercialName();
			this.engineId = registryDetail.getEngineId();
			this.engineCommercialName = registryDetail.getEngineCommercialName();
		}
		// The two blocks fill disjoint fields, so their order does not matter and neither source
		// can overwrite the other.
		if (remoteDetail != null) {
			this.colour = remoteDetail.getColour();
			this.conversionDetails = remoteDetail.getConversionDetails();
			this.isStartStop = remoteDetail.isStartStop();
			this.nip = remoteDetail.getNip();
			this.registration = remoteDetail.getRegistration();
			this.vehicleId = remoteDetail.getVehicleId();
		}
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

	public String getEngineCommercialName() {
		return engineCommercialName;
	}

	public String getEngineId() {
		return engineId;
	}

	public String getFuelTypeCommercialName() {
		return fuelTypeCommercialName;
	}

	public String getFuelTypeId() {
		return fuelTypeId;
	}

	public String getModelCommercialName() {
		return modelCommercialName;
	}

	public String getModelId() {
		return modelId;
	}

	public String getNip() {
		return nip;
	}

	public String getNoOfDoorsCommercialName() {
		return noOfDoorsCommercialName;
	}

	public String getNoOfDoorsId() {
		return noOfDoorsId;
	}

	public String getRegistration() {
		return registration;
	}

	public String getVehicleId() {
		return vehicleId;
	}

	public boolean isStartStop() {
		return isStartStop;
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

	public void setEngineCommercialName(String engineCommercialName) {
		this.engineCommercialName = engineCommercialName;
	}

	public void setEngineId(String engineId) {
		this.engineId = engineId;
	}

	public void setFuelTypeCommercialName(String fuelTypeCommercialName) {
		this.fuelTypeCommercialName = fuelTypeCommercialName;
	}

	public void setFuelTypeId(String fuelTypeId) {
		this.fuelTypeId = fuelTypeId;
	}

	public void setModelCommercialName(String modelCommercialName) {
		this.modelCommercialName = modelCommercialName;
	}

	public void setModelId(String modelId) {
		this.modelId = modelId;
	}

	public void setNip(String nip) {
		this.nip = nip;
	}

	public void setNoOfDoorsCommercialName(String noOfDoorsCommercialName) {
		this.noOfDoorsCommercialName = noOfDoorsCommercialName;
	}

	public void setNoOfDoorsId(String noOfDoorsId) {
		this.noOfDoorsId = noOfDoorsId;
	}

	public void setRegistration(String registration) {
		this.registration = registration;
	}

	/**
	 * The setter name drops the "is" prefix that the getter keeps.
	 */
	public void setStartStop(boolean isStartStop) {
		this.isStartStop = isStartStop;
	}

	public void setVehicleId(String vehicleId) {
		this.vehicleId = vehicleId;
	}

}
