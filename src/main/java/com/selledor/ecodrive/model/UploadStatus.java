/*
 * Overall upload status bound by Jackson: a state, a description text and an array with one
 * UploadJourneyStatus per journey.
 */
package com.selledor.ecodrive.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class UploadStatus implements Serializable {

	@JsonProperty("Journeys")
	private UploadJourneyStatus[] journeys;
	
	/**
	 * UploadState orders its constants differently from UploadJourneyResult, so the ordinals of
	 * the two enums do not line up.
	 */
	@JsonProperty("State")
	private UploadState state;
	
	@JsonProperty("StatusDescription")
	private String statusDescription;
	
	/**
	 * Returns the stored array itself, so changes to its elements show in this object.
	 */
	public UploadJourneyStatus[] getJourneys() {
		return journeys;
	}
	
	public UploadState getState() {
		return state;
	}
	
	public String getStatusDescription() {
		return statusDescription;
	}
	
	public void setJourneys(UploadJourneyStatus[] journeys) {
		this.journeys = journeys;
	}
	
	public void setState(UploadState state) {
		this.state = state;
	}
	
	public void setStatusDescription(String statusDescription) {
		this.statusDescription = statusDescription;
	}
}
