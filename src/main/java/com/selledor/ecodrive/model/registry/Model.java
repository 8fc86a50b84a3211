/*
 * Holds one vehicle model entry bound from JSON by Jackson, including two flags and an ordering
 * value. Each capitalised key is tied to its field by the annotation, and the getters and setters
 * share the field's derived name, so Jackson treats them as one property.
 */
package com.selledor.ecodrive.model.registry;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class Model implements Serializable {

	private static final long serialVersionUID = 235803715028643744L;
	@JsonProperty("CommercialName")
	private String commercialName;
	@JsonProperty("Id")
	private String id;
	@JsonProperty("IsProfessional")
	private boolean isProfessional;
	@JsonProperty("Name")
	private String name;
	/**
	 * Ord is a String, so sorting on it is lexical: "10" sorts before "9" unless it is parsed to a
	 * number first.
	 */
	@JsonProperty("Ord")
	private String ord;
	@JsonProperty("ShowStartStop")
	private boolean showStartStop;
	
	public String getCommercialName() {
		return commercialName;
	}
	
	public String getId() {
		return id;
	}
	
	/**
	 * The boolean getters use the get prefix instead of is, yet Jackson still links them to the
	 * annotated fields, because both derive the name isProfessional or showStartStop.
	 */
	public boolean getIsProfessional() {
		return isProfessional;
	}
	
	public String getName() {
		return name;
	}
	
	public String getOrd() {
		return ord;
	}
	
	public boolean getShowStartStop() {
		return showStartStop;
	}
	
	public void setCommercialName(String commercialName) {
		this.commercialName = commercialName;
	}
	
	public void setId(String id) {
		this.id = id;
	}
	
	public void setIsProfessional(boolean isProfessional) {
		this.isProfessional = isProfessional;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public void setOrd(String ord) {
		this.ord = ord;
	}
	
	public void setShowStartStop(boolean showStartStop) {
		this.showStartStop = showStartStop;
	}

}
