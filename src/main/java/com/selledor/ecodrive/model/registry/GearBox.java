/*
 * Holds one gearbox entry bound from JSON by Jackson, mapping the keys CommercialName, Id and Name
 * onto private fields through plain getters and setters.
 */
package com.selledor.ecodrive.model.registry;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class GearBox implements Serializable {
	
	private static final long serialVersionUID = -7832297024311845599L;
	@JsonProperty("CommercialName")
	private String commercialName;
	/**
	 * The int id here pairs with Vehicle's GearboxId, which is a String, so comparing them needs a
	 * conversion.
	 */
	@JsonProperty("Id")
	private int id;
	@JsonProperty("Name")
	private String name;
	
	public String getCommercialName() {
		return commercialName;
	}
	
	public int getId() {
		return id;
	}
	
	public String getName() {
		return name;
	}
	
	public void setCommercialName(String commercialName) {
		this.commercialName = commercialName;
	}
	
	public void setId(int id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

}
