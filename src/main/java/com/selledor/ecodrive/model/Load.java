package com.selledor.ecodrive.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * HasLoad and Value are set independently, and nothing ties a zero Value to HasLoad being false.
 * Absent keys read as false and 0.
 */
public class Load implements Serializable{

	/** Identifier of class, used when being serialized */
	private static final long serialVersionUID = 8410108954647844273L;

	@JsonProperty("HasLoad")
	private boolean hasLoad;
	
	@JsonProperty("Value")
	private int value;

	/**
	 * @return the value
	 */
	public int getValue() {
		return value;
	}

	/**
	 * @return the hasLoad
	 */
	public boolean isHasLoad() {
		return hasLoad;
	}

	/**
	 * @param hasLoad the hasLoad to set
	 */
	public void setHasLoad(boolean hasLoad) {
		this.hasLoad = hasLoad;
	}

	/**
	 * @param value the value to set
	 */
	public void setValue(int value) {
		this.value = value;
	}
}
