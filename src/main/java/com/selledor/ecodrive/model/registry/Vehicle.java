/*
 * Holds one concrete vehicle configuration from JSON, which links the separate registry entries by
 * id and repeats each one's commercial name so that it can be shown without a lookup. Jackson
 * binds each capitalised key to its field, and the getter and setter for each field share the
 * derived name. Every id here is a String, while Engine, FuelType, GearBox and NoOfDoors use int
 * ids and Colour and Model use String ids. An engine with id 12 therefore matches engineId "12"
 * only after String.valueOf or Integer.parseInt.
 */
package com.selledor.ecodrive.model.registry;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class Vehicle implements Serializable {

	private static final long serialVersionUID = 8591509077945289598L;
	/**
	 * EcoIndexSpecId is kept only as an opaque string, and nothing in this class reads or derives
	 * it.
	 */
	@JsonProperty("EcoIndexSpecId")
	private String ecoIndexSpecId;
	@JsonProperty("EngineCommercialName")
	private String engineCommercialName;
	@JsonProperty("EngineId")
	private String engineId;
	@JsonProperty("FuelTypeCommercialName")
	private String fuelTypeCommercialName;
	@JsonProperty("FuelTypeId")
	private String fuelTypeId;
	/**
	 * The JSON key is GearboxId with a lower-case b, while the field and accessors use gearBoxId.
	 * The annotation is what ties them together, so renaming the field alone keeps the key, but
	 * changing the annotation changes the wire format.
	 */
	@JsonProperty("GearboxId")
	private String gearBoxId;
	@JsonProperty("GearboxCommercialName")
	private String gearboxCommercialName;
	@JsonProperty("Id")
	private String id;
	/**
	 * This is a boolean here, whereas Engine binds the same IsStartStop key to an int.
	 */
	@JsonProperty("IsStartStop")
	private boolean isStartStop;
	@JsonProperty("ModelCommercialName")
	private String modelCommercialName;
	@JsonProperty("ModelId")
	private String modelId;
	@JsonProperty("NoOfDoorsCommercialName")
	private String noOfDoorsCommercialName;
	@JsonProperty("NoOfDoorsId")
	private String noOfDoorsId;
	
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
	
	public String getGearBoxId() {
		return gearBoxId;
	}
	
	public String getGearboxCommercialName() {
		return gearboxCommercialName;
	}
	
	public String getId() {
		return id;
	}
	
	public boolean getIsStartStop() {
		return isStartStop;
	}
	
	public String getModelCommercialName() {
		return modelCommercialName;
	}
	
	public String getModelId() {
		return modelId;
	}
	
	public String getNoOfDoorsCommercialName() {
		return noOfDoorsCommercialName;
	}
	
	public String getNoOfDoorsId() {
		return noOfDoorsId;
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
	
	public void setGearBoxId(String gearBoxId) {
		this.gearBoxId = gearBoxId;
	}
	
	public void setGearboxCommercialName(String gearboxCommercialName) {
		this.gearboxCommercialName = gearboxCommercialName;
	}
	
	public void setId(String id) {
		this.id = id;
	}
	
	public void setIsStartStop(boolean isStartStop) {
		this.isStartStop = isStartStop;
	}
	
	public void setModelCommercialName(String modelCommercialName) {
		this.modelCommercialName = modelCommercialName;
	}
	
	public void setModelId(String modelId) {
		this.modelId = modelId;
	}
	
	public void setNoOfDoorsCommercialName(String noOfDoorsCommercialName) {
		this.noOfDoorsCommercialName = noOfDoorsCommercialName;
	}
	
	public void setNoOfDoorsId(String noOfDoorsId) {
		this.noOfDoorsId = noOfDoorsId;
	}

}
