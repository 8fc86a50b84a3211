/*
 * Serializable bean for one device channel: a type string, an id string and its array of
 * parameters, all set and read through plain accessors.
 */
package com.selledor.ecodrive.taskscheduler.rest.bean.response;

import java.io.Serializable;

public class DeviceChannel implements Serializable {

	/**
	 * Fixed id keeps serialized forms compatible when the class changes.
	 */
	private static final long serialVersionUID = 5768281406685194617L;

	private String channelType;
	private String idChannel;
	private DeviceChannelParameter [] parameters;
	
	
	
	public String getChannelType() {
		return channelType;
	}
	public String getIdChannel() {
		return idChannel;
	}
	/**
	 * Returns the stored array itself, so the caller and this bean share it; null if never set.
	 */
	public DeviceChannelParameter[] getParameters() {
		return parameters;
	}
	public void setChannelType(String channelType) {
		this.channelType = channelType;
	}
	public void setIdChannel(String idChannel) {
		this.idChannel = idChannel;
	}
	public void setParameters(DeviceChannelParameter[] parameters) {
		this.parameters = parameters;
	}
}
