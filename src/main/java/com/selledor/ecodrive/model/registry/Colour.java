/*
 * Holds one colour entry as JSON carries it; Jackson binds each capitalised key such as
 * CommercialName or HexValue to the private field through the matching getter and setter.
 */
package com.selledor.ecodrive.model.registry;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class Colour implements Serializable {

	private static final long serialVersionUID = 3958038936475296343L;
	@JsonProperty("CommercialName")
	private String commercialName;
	/**
	 * The hex value is kept as the raw string from JSON, and nothing here checks or normalises its
	 * format.
	 */
	@JsonProperty("HexValue")
	private String hexValue;
	/**
	 * Id is a String here, unlike the int ids of Engine, FuelType, GearBox and NoOfDoors.
	 */
	@JsonProperty("Id")
	private String id;
	@JsonProperty("Name")
	private String name;
	
	public String getCommercialName() {
		return commercialName;
	}
	
	public String getHexValue() {
		return hexValue;
	}
	
	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
	
	public void setCommercialName(String commercialName) {
		this.commercialName = commercialName;
	}
	
	public void setHexValue(String hexValue) {
		this.hexValue = hexValue;
	}
	
	public void setId(String id) {
		this.id = id;
	}
	
	public void setName(String name) {
		this.name = name;
	}

}
