package com.selledor.ecodrive.location;

/**
 * One stored GPS point: when it was taken (milliseconds) and where.
 */
public class Location {

	private long time;
	private double latitude;
	private double longitude;

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
}
