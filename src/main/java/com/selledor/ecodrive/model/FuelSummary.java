/*
 * Holds one fuel summary as seven doubles: CO2 emitted, cost, distance, efficiency, fuel consumed,
 * price per unit and ratio. Field annotations bind them to capitalised keys. Every value is stored
 * exactly as received and none is derived from another, so nothing checks, for example, that Cost
 * equals FuelConsumed times PricePerUnit.
 */
package com.selledor.ecodrive.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class FuelSummary implements Serializable {
	private static final long serialVersionUID = -7954347163018786997L;
	/**
	 * The key is CO2Emitted, which is capitalised differently from the field and accessors named
	 * co2Emitted.
	 */
	@JsonProperty(value="CO2Emitted")
	private double co2Emitted;
	@JsonProperty(value="Cost")
	private double cost;
	@JsonProperty(value="Distance")
	private double distance;
	@JsonProperty(value="Efficiency")
	private double efficiency;
	@JsonProperty(value="FuelConsumed")
	private double fuelConsumed;
	@JsonProperty(value="PricePerUnit")
	private double pricePerUnit;
	@JsonProperty(value="Ratio")
	private double ratio;
	
	public double getCo2Emitted() {
		return co2Emitted;
	}
	public double getCost() {
		return cost;
	}
	public double getDistance() {
		return distance;
	}
	public double getEfficiency() {
		return efficiency;
	}
	public double getFuelConsumed() {
		return fuelConsumed;
	}
	public double getPricePerUnit() {
		return pricePerUnit;
	}
	public double getRatio() {
		return ratio;
	}
	public void setCo2Emitted(double co2Emitted) {
		this.co2Emitted = co2Emitted;
	}
	public void setCost(double cost) {
		this.cost = cost;
	}
	public void setDistance(double distance) {
		this.distance = distance;
	}
	public void setEfficiency(double efficiency) {
		this.efficiency = efficiency;
	}
	public void setFuelConsumed(double fuelConsumed) {
		this.fuelConsumed = fuelConsumed;
	}
	public void setPricePerUnit(double pricePerUnit) {
		this.pricePerUnit = pricePerUnit;
	}
	public void setRatio(double ratio) {
		this.ratio = ratio;
	}
	
}
