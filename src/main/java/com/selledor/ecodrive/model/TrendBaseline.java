/*
 * Serializable holder that binds one integer, the eco index, to the JSON property EcoIndex through
 * Jackson.
 */
package com.selledor.ecodrive.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class TrendBaseline implements Serializable {

	private static final long serialVersionUID = -7109362359460955884L;
	
	@JsonProperty("EcoIndex")
	private int ecoIndex;

	public int getEcoIndex() {
		return ecoIndex;
	}

	public void setEcoIndex(int ecoIndex) {
		this.ecoIndex = ecoIndex;
	}
	
}
