package com.selledor.ecodrive.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * Like JourneyUpdate, except the journey is named by EcoIndexServerId instead of JourneyId. Load
 * is again a plain int and reads as 0 when absent.
 */
public class JourneyLoadUpdate implements Serializable{

	/** Identifier of class, used when being serialized */
	private static final long serialVersionUID = 8621400553668700611L;
	
	@JsonProperty("EcoIndexServerId")
	private String ecoIndexServerId;
	
	@JsonProperty("Load")
	private int load;

	/**
	 * @return the ecoIndexServerId
	 */
	public String getEcoIndexServerId() {
		return ecoIndexServerId;
	}

	/**
	 * @return the load
	 */
	public int getLoad() {
		return load;
	}

	/**
	 * @param ecoIndexServerId the ecoIndexServerId to set
	 */
	public void setEcoIndexServerId(String ecoIndexServerId) {
		this.ecoIndexServerId = ecoIndexServerId;
	}

	/**
	 * @param load the load to set
	 */
	public void setLoad(int load) {
		this.load = load;
	}
	
}
