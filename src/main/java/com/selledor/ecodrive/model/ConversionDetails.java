/*
 * Holds six integer vehicle measurements, namely wheelbase, gross weight, length, roof height,
 * unladen weight and width, bound by Jackson field annotations. No value is checked or converted.
 */
package com.selledor.ecodrive.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class ConversionDetails implements Serializable {
	private static final long serialVersionUID = 5857994986197146393L;
	/**
	 * The JSON key differs from the field name: baseLength is read and written as WheelBaseLength
	 * even though its accessors are getBaseLength and setBaseLength. Changing this annotation
	 * changes the wire format.
	 */
	@JsonProperty(value="WheelBaseLength")
	private int baseLength;
	@JsonProperty(value="GrossWeight")
	private int grossWeight;
	@JsonProperty(value="Length")
	private int length;
	@JsonProperty(value="RoofHeight")
	private int roofHeight;
	@JsonProperty(value="UnladenWeight")
	private int unladenWeight;
	@JsonProperty(value="Width")
	private int width;
	public int getBaseLength() {
		return baseLength;
	}
	public int getGrossWeight() {
		return grossWeight;
	}
	public int getLength() {
		return length;
	}
	public int getRoofHeight() {
		return roofHeight;
	}
	public int getUnladenWeight() {
		return unladenWeight;
	}
	public int getWidth() {
		return width;
	}
	public void setBaseLength(int baseLength) {
		this.baseLength = baseLength;
	}
	public void setGrossWeight(int grossWeight) {
		this.grossWeight = grossWeight;
	}
	public void setLength(int length) {
		this.length = length;
	}
	public void setRoofHeight(int roofHeight) {
		this.roofHeight = roofHeight;
	}
	public void setUnladenWeight(int unladenWeight) {
		this.unladenWeight = unladenWeight;
	}
	public void setWidth(int width) {
		this.width = width;
	}
}
