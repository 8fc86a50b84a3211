/*
 * Personal profile details of a user that Jackson binds from the JSON keys given in the field
 * annotations. It covers the address, birth date as a Calendar, names, gender, phone, profile
 * name, an id, a profile-completion flag and marketing opt-ins. Each field has a plain getter and
 * setter with no validation or derived values.
 */
package com.selledor.ecodrive.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.Calendar;

public class UserInfo implements Serializable {
	
	private static final long serialVersionUID = -1299459687339372968L;
	
	@JsonProperty("Address")
	private Address address;
	
	@JsonProperty("DateOfBirth")
	private Calendar dateOfBirth;
	
	@JsonProperty("FiatId")
	private String fiatId;
	
	/**
	 * The JSON key is spelled Firstname while the field and its accessors use firstName.
	 */
	@JsonProperty("Firstname")
	private String firstName;

	@JsonProperty("Gender")
	private String gender;
	
	/**
	 * A Boolean wrapper rather than a primitive, so it stays null until set, which tells an
	 * unknown state apart from false.
	 */
	@JsonProperty("LRProfileCompleted")
	private Boolean lrProfileCompleted;
	
	@JsonProperty("MarketingOptIns")
	private MarketingOptIn[] marketingOptIns;
	
	@JsonProperty("MobilePhoneNumber")
	private String mobilePhoneNumber;

	@JsonProperty("ProfileName")
	private String profileName;
	
	@JsonProperty("Surname")
	private String surname;
	
	public Address getAddress() {
		return address;
	}
	
	public Calendar getDateOfBirth() {
		return dateOfBirth;
	}
	
	public String getFiatId() {
		return fiatId;
	}
	
	public String getFirstName() {
		return firstName;
	}
	
	public String getGender() {
		return gender;
	}
	
	public Boolean getLrProfileCompleted() {
		return lrProfileCompleted;
	}
	
	/**
	 * The accessors for marketingOptIns are named getMarketingOptions and setMarketingOptions, so
	 * search for those names and not the field's name.
	 */
	public MarketingOptIn[] getMarketingOptions() {
		return marketingOptIns;
	}
	
	public String getMobilePhoneNumber() {
		return mobilePhoneNumber;
	}
	
	public String getProfileName() {
		return profileName;
	}
	
	public String getSurname() {
		return surname;
	}
	
	public void setAddress(Address address) {
		this.address = address;
	}
	
	public void setDateOfBirth(Calendar dateOfBirth) {
		this.dateOfBirth = dateOfBirth;
	}
	
	public void setFiatId(String fiatId) {
		this.fiatId = fiatId;
	}
	
	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}
	
	public void setGender(String gender) {
		this.gender = gender;
	}
	
	public void setLrProfileCompleted(Boolean lrProfileCompleted) {
		this.lrProfileCompleted = lrProfileCompleted;
	}
	
	public void setMarketingOptions(MarketingOptIn[] marketingOptIns) {
		this.marketingOptIns = marketingOptIns;
	}
	
	public void setMobilePhoneNumber(String mobilePhoneNumber) {
		this.mobilePhoneNumber = mobilePhoneNumber;
	}
	
	public void setProfileName(String profileName) {
		this.profileName = profileName;
	}
	
	public void setSurname(String surname) {
		this.surname = surname;
	}
}
