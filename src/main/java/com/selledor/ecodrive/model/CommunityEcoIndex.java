/*
 * Pairs an integer date offset with an integer eco index, bound by Jackson field annotations to
 * DateOffset and EcoIndex. Missing keys leave 0. Serializable.
 */
package com.selledor.ecodrive.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class CommunityEcoIndex implements Serializable {
	private static final long serialVersionUID = 7397739619094641524L;
	@JsonProperty(value="DateOffset")
	private int dateOffset;
	@JsonProperty(value="EcoIndex")
	private int ecoIndex;
	public int getDateOffset() {
		return dateOffset;
	}
	public int getEcoIndex() {
		return ecoIndex;
	}
	public void setDateOffset(int dateOffset) {
		this.dateOffset = dateOffset;
	}
	public void setEcoIndex(int ecoIndex) {
		this.ecoIndex = ecoIndex;
	}
	
}
