/*
 * Per-journey upload status that Jackson binds through the field annotations. It holds a journey
 * id, an outcome from UploadJourneyResult, a descriptive text and a start date kept as a Calendar.
 * The class is plain getter/setter pairs with no checks. Its outcome labels come from
 * UploadJourneyResult.getSymbol, not from this class.
 */
package com.selledor.ecodrive.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.Calendar;

public class UploadJourneyStatus implements Serializable {
	
	@JsonProperty("JourneyID")
	private String journeyId;
	
	@JsonProperty("Result")
	private UploadJourneyResult result;
	
	@JsonProperty("ResultDescription")
	private String resultDescription;
	
	@JsonProperty("StartDate")
	private Calendar startDate;
	
	public String getJourneyId() {
		return journeyId;
	}
	
	public UploadJourneyResult getResult() {
		return result;
	}
	
	public String getResultDescription() {
		return resultDescription;
	}
	
	public Calendar getStartDate() {
		return startDate;
	}
	
	public void setJourneyId(String journeyId) {
		this.journeyId = journeyId;
	}
	
	public void setResult(UploadJourneyResult result) {
		this.result = result;
	}
	
	public void setResultDescription(String resultDescription) {
		this.resultDescription = resultDescription;
	}
	
	public void setStartDate(Calendar startDate) {
		this.startDate = startDate;
	}
}
