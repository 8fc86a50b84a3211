/*
 * Gathers the sign-up details for the user service's createUser operation: application id, email,
 * password, language, market code and a UserInfo. Unlike the registry requests, it stores the
 * MarketCode object whole instead of splitting it into market and region strings. The reply maps
 * to CreateUser_UserResponse, whose single field is an auth token, the same kind of value the
 * other user requests take.
 */
package com.selledor.ecodrive.model.service.user;

import com.selledor.ecodrive.model.Language;
import com.selledor.ecodrive.model.MarketCode;
import com.selledor.ecodrive.model.UserInfo;
import com.selledor.ecodrive.model.service.ServiceRequest;
import com.selledor.ecodrive.net.NetworkService;

public class CreateUser_UserRequest extends ServiceRequest<CreateUser_UserResponse> {
	/**
	 * Spelled applicationID here, unlike applicationId in the registry requests, and the getter
	 * and setter follow this spelling.
	 */
	private String applicationID;
	private String emailAddress;
	private UserInfo info;
	private Language language;
	private MarketCode marketCode;
	private String password;

	public CreateUser_UserRequest() {
		super(CreateUser_UserResponse.class);
	}

	public String getApplicationID() {
		return applicationID;
	}

	public String getEmailAddress() {
		return emailAddress;
	}

	@Override
	public String getEndpoint() {
		return NetworkService.ENDPOINT_USER + "createUser";
	}

	public UserInfo getInfo() {
		return info;
	}

	public Language getLanguage() {
		return language;
	}

	public MarketCode getMarketCode() {
		return marketCode;
	}

	public String getPassword() {
		return password;
	}

	public void setApplicationID(String applicationID) {
		this.applicationID = applicationID;
	}

	public void setEmailAddress(String emailAddress) {
		this.emailAddress = emailAddress;
	}

	public void setInfo(UserInfo info) {
		this.info = info;
	}

	public void setLanguage(Language language) {
		this.language = language;
	}

	public void setMarketCode(MarketCode marketCode) {
		this.marketCode = marketCode;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
