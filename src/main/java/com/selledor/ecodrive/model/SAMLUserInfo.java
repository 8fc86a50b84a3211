package com.selledor.ecodrive.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * User profile fields received in JSON, all kept as plain strings and null when absent. None is
 * transient, so Java serialization writes the email, address and names along with everything else.
 */
public class SAMLUserInfo implements Serializable{

	/** Identifier of class, used when being serialized */
	private static final long serialVersionUID = -5142880301833031759L;
	
	@JsonProperty("Address")
	private String address;
	
	@JsonProperty("Email")
	private String email;
	
	@JsonProperty("Firstname")
	private String firstname;
	
	/**
	 * Id and idDB are separate keys with separate values. The key idDB keeps its lower-case start
	 * and must be matched exactly.
	 */
	@JsonProperty("Id")
	private String id;
	
	@JsonProperty("idDB")
	private String idDB;
	
	/**
	 * This is a plain string, not the Language enum, and no mapping to Language happens in this
	 * class.
	 */
	@JsonProperty("LanguageSpoken")
	private String languageSpoken;
	
	@JsonProperty("NameId")
	private String nameId;
	
	/**
	 * Picture holds whatever string the JSON carries; this class neither loads nor checks it.
	 */
	@JsonProperty("Picture")
	private String picture;
	
	@JsonProperty("PreferredUsername")
	private String preferredUsername;
	
	@JsonProperty("Provider")
	private String provider;
	
	@JsonProperty("Surname")
	private String surname;
	
	/**
	 * userStatus is a free string, and no set of allowed values is enforced here.
	 */
	@JsonProperty("UserStatus")
	private String userStatus;

	/**
	 * @return the address
	 */
	public String getAddress() {
		return address;
	}

	/**
	 * @return the email
	 */
	public String getEmail() {
		return email;
	}

	/**
	 * @return the firstname
	 */
	public String getFirstname() {
		return firstname;
	}

	/**
	 * @return the idDB
	 */
	public String getIdDB() {
		return idDB;
	}

	/**
	 * @return the id
	 */
	public String getId() {
		return id;
	}

	/**
	 * @return the languageSpoken
	 */
	public String getLanguageSpoken() {
		return languageSpoken;
	}

	/**
	 * @return the nameId
	 */
	public String getNameId() {
		return nameId;
	}

	/**
	 * @return the picture
	 */
	public String getPicture() {
		return picture;
	}

	/**
	 * @return the preferredUsername
	 */
	public String getPreferredUsername() {
		return preferredUsername;
	}

	/**
	 * @return the provider
	 */
	public String getProvider() {
		return provider;
	}

	/**
	 * @return the surname
	 */
	public String getSurname() {
		return surname;
	}

	/**
	 * @return the userStatus
	 */
	public String getUserStatus() {
		return userStatus;
	}

	/**
	 * @param address the address to set
	 */
	public void setAddress(String address) {
		this.address = address;
	}

	/**
	 * @param email the email to set
	 */
	public void setEmail(String email) {
		this.email = email;
	}

	/**
	 * @param firstname the firstname to set
	 */
	public void setFirstname(String firstname) {
		this.firstname = firstname;
	}

	/**
	 * @param idDB the idDB to set
	 */
	public void setIdDB(String idDB) {
		this.idDB = idDB;
	}

	/**
	 * @param id the id to set
	 */
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * @param languageSpoken the languageSpoken to set
	 */
	public void setLanguageSpoken(String languageSpoken) {
		this.languageSpoken = languageSpoken;
	}

	/**
	 * @param nameId the nameId to set
	 */
	public void setNameId(String nameId) {
		this.nameId = nameId;
	}

	/**
	 * @param picture the picture to set
	 */
	public void setPicture(String picture) {
		this.picture = picture;
	}

	/**
	 * @param preferredUsername the preferredUsername to set
	 */
	public void setPreferredUsername(String preferredUsername) {
		this.preferredUsername = preferredUsername;
	}

	/**
	 * @param provider the provider to set
	 */
	public void setProvider(String provider) {
		this.provider = provider;
	}

	/**
	 * @param surname the surname to set
	 */
	public void setSurname(String surname) {
		this.surname = surname;
	}

	/**
	 * @param userStatus the userStatus to set
	 */
	public void setUserStatus(String userStatus) {
		this.userStatus = userStatus;
	}
	

}
