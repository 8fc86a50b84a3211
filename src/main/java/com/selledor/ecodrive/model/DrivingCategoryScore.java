/*
 * Pairs a DrivingCategory with a double score, bound to the keys DrivingCategory and Score.
 * Serializable.
 */
package com.selledor.ecodrive.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class DrivingCategoryScore implements Serializable {
	private static final long serialVersionUID = -2725882458298957153L;
	/**
	 * By default Jackson writes an enum as its constant name, for example "SteadySpeed", not as
	 * its ordinal.
	 */
	@JsonProperty(value="DrivingCategory")
	private DrivingCategory drivingCategory;
	@JsonProperty(value="Score")
	private double score;
	public DrivingCategory getDrivingCategory() {
		return drivingCategory;
	}
	
	public double getScore() {
		return score;
	}
	public void setDrivingCategory(DrivingCategory drivingCategory) {
		this.drivingCategory = drivingCategory;
	}
	public void setScore(double score) {
		this.score = score;
	}
	
}
