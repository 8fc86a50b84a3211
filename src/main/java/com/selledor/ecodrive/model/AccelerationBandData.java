/*
 * Holds one speed band's acceleration and deceleration values, mapped by Jackson. The field
 * annotations bind the capitalised keys AccelerationValue, DecelerationValue, LowerSpeed and
 * UpperSpeed, and plain getters and setters expose the fields. Serializable with a fixed
 * serialVersionUID.
 */
package com.selledor.ecodrive.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class AccelerationBandData implements Serializable {
	private static final long serialVersionUID = -5377198292066869401L;
	@JsonProperty(value="AccelerationValue")
	private double accelerationValue;
	@JsonProperty(value="DecelerationValue")
	private double decelerationValue;
	/**
	 * Nothing checks that LowerSpeed is below UpperSpeed; a key missing from the JSON leaves its
	 * field at 0.
	 */
	@JsonProperty(value="LowerSpeed")
	private int lowerSpeed;
	@JsonProperty(value="UpperSpeed")
	private int upperSpeed;
	public double getAccelerationValue() {
		return accelerationValue;
	}
	public double getDecelerationValue() {
		return decelerationValue;
	}
	public int getLowerSpeed() {
		return lowerSpeed;
	}
	public int getUpperSpeed() {
		return upperSpeed;
	}
	public void setAccelerationValue(double accelerationValue) {
		this.accelerationValue = accelerationValue;
	}
	public void setDecelerationValue(double decelerationValue) {
		this.decelerationValue = decelerationValue;
	}
	public void setLowerSpeed(int lowerSpeed) {
		this.lowerSpeed = lowerSpeed;
	}
	public void setUpperSpeed(int upperSpeed) {
		this.upperSpeed = upperSpeed;
	}
	
}
