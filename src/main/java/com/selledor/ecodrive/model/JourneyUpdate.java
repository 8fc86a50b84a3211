package com.selledor.ecodrive.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * Identifies a journey by JourneyId and sends Load as a plain int, unlike the Load object inside
 * Journey.
 */
public class JourneyUpdate implements Serializable{

	/** Identifier of class, used when being serialized */
	private static final long serialVersionUID = 2774260099779630213L;
	
	@JsonProperty("JourneyId")
	private String journeyId;
	
	@JsonProperty("Load")
	private int load;

	/**
	 * @return the journeyId
	 */
	public String getJourneyId() {
		return journeyId;
	}

	/**
	 * @return the load
	 */
	public int getLoad() {
		return load;
	}

	/**
	 * @param journeyId the journeyId to set
	 */
	public void setJourneyId(String journeyId) {
		this.journeyId = journeyId;
	}

	/**
	 * @param load the load to set
	 */
	public void setLoad(int load) {
		this.load = load;
	}

}
