/*
 * Holds a fault text and additional info read from JSON, with the setters mapping the capitalized
 * keys Fault and AdditionalInfo onto the two fields. It implements Serializable and declares a
 * fixed serialVersionUID.
 */
package com.selledor.ecodrive.net;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class Fault implements Serializable {

	private static final long serialVersionUID = 6833093747109816223L;
	private String additionalInfo;
	private String fault;

	public Fault() {
		super();
	}

	public String getAdditionalInfo() {
		return additionalInfo;
	}

	public String getFault() {
		return fault;
	}

	@JsonProperty("AdditionalInfo")
	public void setAdditionalInfo(String additionalInfo) {
		this.additionalInfo = additionalInfo;
	}

	@JsonProperty("Fault")
	public void setFault(String fault) {
		this.fault = fault;
	}

}
