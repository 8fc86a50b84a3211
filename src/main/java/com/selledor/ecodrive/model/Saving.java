package com.selledor.ecodrive.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * Three savings figures as doubles, each defaulting to 0.0 when its key is missing, so zero may
 * also mean absent.
 */
public class Saving implements Serializable {

	/** Identifier of class, used when being serialized */
	private static final long serialVersionUID = -5510749567639416305L;
	
	@JsonProperty("CO2")
    private double co2;
	
	@JsonProperty("Fuel")
    private double fuel;
	
	@JsonProperty("Money")
    private double money;

	/**
	 * @return the co2
	 */
	public double getCo2() {
		return co2;
	}

	/**
	 * @return the fuel
	 */
	public double getFuel() {
		return fuel;
	}

	/**
	 * @return the money
	 */
	public double getMoney() {
		return money;
	}

	/**
	 * @param co2 the co2 to set
	 */
	public void setCo2(double co2) {
		this.co2 = co2;
	}

	/**
	 * @param fuel the fuel to set
	 */
	public void setFuel(double fuel) {
		this.fuel = fuel;
	}

	/**
	 * @param money the money to set
	 */
	public void setMoney(double money) {
		this.money = money;
	}

	 

}
