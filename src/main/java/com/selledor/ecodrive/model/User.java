/*
 * Account record that Jackson binds from the JSON names in the field annotations. It holds the
 * email, a verification flag, the market, the user id and profile details in UserInfo, plus arrays
 * of application registrations and drivers. Every accessor reads or writes its field directly,
 * with no validation. toString writes out array contents rather than array identities.
 */
package com.selledor.ecodrive.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.Arrays;

public class User implements Serializable {

	private static final long serialVersionUID = -1682696388825364185L;

	@JsonProperty("ApplicationRegistrations")
	private ApplicationRegistration[] applicationRegistrations;
	
	@JsonProperty("Drivers")
	private Driver[] drivers;
	
	@JsonProperty("EmailAddress")
	private String emailAddress;

	@JsonProperty("IsVerified")
	private boolean isVerified;
	
	@JsonProperty("Market")
	private Market market;
	
	@JsonProperty("UserId")
	private String userId;
	
	@JsonProperty("UserInfo")
	private UserInfo userInfo;
	
	public ApplicationRegistration[] getApplicationRegistrations() {
		return applicationRegistrations;
	}
	
	public Driver[] getDrivers() {
		return drivers;
	}
	
	public String getEmailAddress() {
		return emailAddress;
	}
	
	public Market getMarket() {
		return market;
	}
	
	public String getUserId() {
		return userId;
	}
	
	public UserInfo getUserInfo() {
		return userInfo;
	}
	
	/**
	 * Getter and setter follow the is/set boolean pattern, so they are named isVerified and
	 * setVerified rather than get/set.
	 */
	public boolean isVerified() {
		return isVerified;
	}
	
	public void setApplicationRegistrations(ApplicationRegistration[] applicationRegistrations) {
		this.applicationRegistrations = applicationRegistrations;
	}
	
	public void setDrivers(Driver[] drivers) {
		this.drivers = drivers;
	}
	
	public void setEmailAddress(String emailAddress) {
		this.emailAddress = emailAddress;
	}
	
	public void setMarket(Market market) {
		this.market = market;
	}
	
	public void setUserId(String userId) {
		this.userId = userId;
	}
	
	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}

	public void setVerified(boolean isVerified) {
		this.isVerified = isVerified;
	}

	/**
	 * Arrays.toString renders each element through its own toString and gives "null" for a null
	 * array, so this never fails on missing arrays. The nested objects print through their own
	 * toString.
	 */
	@Override
	public String toString() {
		return "User [applicationRegistrations="
				+ Arrays.toString(applicationRegistrations) + ", drivers="
				+ Arrays.toString(drivers) + ", emailAddress=" + emailAddress
				+ ", isVerified=" + isVerified + ", market=" + market
				+ ", userId=" + userId + ", userInfo=" + userInfo + "]";
	}
	
	
}
