/*
 * Holds statistics for one gear: average acceleration and deceleration, average RPM at downshift
 * and at upshift, and the share of usage. Field annotations bind these to capitalised JSON keys,
 * and the getters and setters pass values through unchanged. Serializable.
 */
package com.selledor.ecodrive.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class GearData implements Serializable {
	private static final long serialVersionUID = -5715500843453146784L;
	@JsonProperty(value="AverageAcceleration")
	private double averageAcceleration;
	@JsonProperty(value="AverageDeceleration")
	private double averageDeceleration;
	@JsonProperty(value="AverageDownShiftRPM")
	private double averageDownShiftRPM;
	@JsonProperty(value="AverageUpShiftRPM")
	private double averageUpShiftRPM;
	/**
	 * The gear number is an int and is not range-checked.
	 */
	@JsonProperty(value="Gear")
	private int gear;
	/**
	 * Stored as received; nothing enforces a range or a total across gears.
	 */
	@JsonProperty(value="PercentUsage")
	private double percentUsage;
	public double getAverageAcceleration() {
		return averageAcceleration;
	}
	public double getAverageDeceleration() {
		return averageDeceleration;
	}
	public double getAverageDownShiftRPM() {
		return averageDownShiftRPM;
	}
	public double getAverageUpShiftRPM() {
		return averageUpShiftRPM;
	}
	public int getGear() {
		return gear;
	}
	public double getPercentUsage() {
		return percentUsage;
	}
	public void setAverageAcceleration(double averageAcceleration) {
		this.averageAcceleration = averageAcceleration;
	}
	public void setAverageDeceleration(double averageDeceleration) {
		this.averageDeceleration = averageDeceleration;
	}
	public void setAverageDownShiftRPM(double averageDownShiftRPM) {
		this.averageDownShiftRPM = averageDownShiftRPM;
	}
	public void setAverageUpShiftRPM(double averageUpShiftRPM) {
		this.averageUpShiftRPM = averageUpShiftRPM;
	}
	public void setGear(int gear) {
		this.gear = gear;
	}
	public void setPercentUsage(double percentUsage) {
		this.percentUsage = percentUsage;
	}
	
}
