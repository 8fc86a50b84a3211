/*
 * Pairs the caller's auth token with a UserInfo object for the user service's updateUserInfo
 * endpoint. The setter stores the UserInfo reference it is given rather than a copy.
 */
package com.selledor.ecodrive.model.service.user;

import com.selledor.ecodrive.model.UserInfo;
import com.selledor.ecodrive.model.service.ServiceRequest;
import com.selledor.ecodrive.net.NetworkService;

public class UpdateUserInfoRequest extends ServiceRequest<Void> {
	private String authToken;
	private UserInfo info;

	public UpdateUserInfoRequest() {
		super(Void.class);
	}

	public String getAuthToken() {
		return authToken;
	}

	@Override
	public String getEndpoint() {
		return NetworkService.ENDPOINT_USER + "updateUserInfo";
	}

	public UserInfo getInfo() {
		return info;
	}

	public void setAuthToken(String authToken) {
		this.authToken = authToken;
	}

	public void setInfo(UserInfo info) {
		this.info = info;
	}
}
