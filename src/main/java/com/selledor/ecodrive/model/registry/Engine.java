/*
 * Holds one engine entry bound from JSON by Jackson, mapping the capitalised keys CommercialName,
 * Id, IsStartStop and Name onto private fields reached through plain getters and setters.
 */
package com.selledor.ecodrive.model.registry;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class Engine implements Serializable {

	private static final long serialVersionUID = 4359109364838197832L;
	@JsonProperty("CommercialName")
	private String commercialName;
	@JsonProperty("Id")
	private int id;
	/**
	 * IsStartStop is held as an int rather than a boolean, so callers compare it as a number,
	 * while Vehicle binds the same key to a boolean.
	 */
	@JsonProperty("IsStartStop")
	private int isStartStop;
	@JsonProperty("Name")
	private String name;
	
	public String getCommercialName() {
		return commercialName;
	}
	
	public int getId() {
		return id;
	}

	public int getIsStartStop() {
		return isStartStop;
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
	
	public void setIsStartStop(int isStartStop) {
		this.isStartStop = isStartStop;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
}
