/*
 * Serializable bean for one device: VIN, status and type strings plus arrays of parameters and
 * channels, all set and read through plain accessors with no checks.
 */
package com.selledor.ecodrive.taskscheduler.rest.bean.response;

import java.io.Serializable;

public class DeviceDetails implements Serializable {
	
	/**
	 * Fixed id keeps serialized forms compatible when the class changes.
	 */
	private static final long serialVersionUID = -6599300779085091096L;
	
	private String vin;
	private String deviceStatus;
	private String deviceType;
	
	private DeviceParameter [] parameters;
	private DeviceChannel []  channels;
	
	
	
	/**
	 * Array getters hand back the stored array, not a copy, so changes by the caller show here;
	 * any field never set is null.
	 */
	public DeviceChannel[] getChannels() {
		return channels;
	}
	public String getDeviceStatus() {
		return deviceStatus;
	}
	public String getDeviceType() {
		return deviceType;
	}
	public DeviceParameter[] getParameters() {
		return parameters;
	}
	public String getVin() {
		return vin;
	}
	public void setChannels(DeviceChannel[] channels) {
		this.channels = channels;
	}
	public void setDeviceStatus(String deviceStatus) {
		this.deviceStatus = deviceStatus;
	}
	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}
	public void setParameters(DeviceParameter[] parameters) {
		this.parameters = parameters;
	}
	public void setVin(String vin) {
		this.vin = vin;
	}
	
	
}
