/*
 * Holds community-wide totals: CO2 savings as a double and the user count as an int. They are
 * bound by field annotations to the keys TotalCO2Savings and TotalUsers. Serializable with a fixed
 * serialVersionUID.
 */
package com.selledor.ecodrive.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class CommunityInfo implements Serializable {
	private static final long serialVersionUID = 3769640018207138885L;
	@JsonProperty(value="TotalCO2Savings")
	private double totalCO2Savings;
	@JsonProperty(value="TotalUsers")
	private int totalUsers;
	public double getTotalCO2Savings() {
		return totalCO2Savings;
	}
	public int getTotalUsers() {
		return totalUsers;
	}
	public void setTotalCO2Savings(double totalCO2Savings) {
		this.totalCO2Savings = totalCO2Savings;
	}
	public void setTotalUsers(int totalUsers) {
		this.totalUsers = totalUsers;
	}
	
}
