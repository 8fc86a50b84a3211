/*
 * BeanResponse subclass carrying a user id, a timestamp kept as a plain string and the user's
 * devices as a DeviceDetails array, with a toString for logging.
 */
package com.selledor.ecodrive.taskscheduler.rest.bean.response;

import com.selledor.ecodrive.taskscheduler.rest.bean.BeanResponse;

import java.util.Arrays;

public class UserDataResponse extends BeanResponse {

	private static final long serialVersionUID = -2412782739696428677L;

	private String userId;
	private String myCarLastAccessTimestamp;
	private DeviceDetails [] devices;
	public DeviceDetails[] getDevices() {
		return devices;
	}
	public String getMyCarLastAccessTimestamp() {
		return myCarLastAccessTimestamp;
	}
	public String getUserId() {
		return userId;
	}
	public void setDevices(DeviceDetails[] devices) {
		this.devices = devices;
	}
	public void setMyCarLastAccessTimestamp(String myCarLastAccessTimestamp) {
		this.myCarLastAccessTimestamp = myCarLastAccessTimestamp;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	
	@Override
	public String toString() {
		// Arrays.toString prints "null" when devices is unset, and shows each DeviceDetails in
		// Object's default form, since that class defines no toString.
		return "UserDataResponse [userId=" + userId
				+ ", myCarLastAccessTimestamp=" + myCarLastAccessTimestamp
				+ ", devices=" + Arrays.toString(devices) + "]";
	}
	
	
	
}
