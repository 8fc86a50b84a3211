/*
 * Carries an application type and a user data string, bound to the JSON keys ApplicationType and
 * ApplicationUserData. The annotations sit on the getters and setters rather than on the fields,
 * so Jackson reads and writes through these accessors. Serializable.
 */
package com.selledor.ecodrive.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class ApplicationRegistration implements Serializable {
	private static final long serialVersionUID = -5990319048047777429L;
	private String applicationType;
	private String applicationUserData;
	
	@JsonProperty(value="ApplicationType")
	public String getApplicationType() {
		return applicationType;
	}

	@JsonProperty(value="ApplicationUserData")
	public String getApplicationUserData() {
		return applicationUserData;
	}
	
	@JsonProperty(value="ApplicationType")
	public void setApplicationType(String applicationType) {
		this.applicationType = applicationType;
	}

	@JsonProperty(value="ApplicationUserData")
	public void setApplicationUserData(String applicationUserData) {
		this.applicationUserData = applicationUserData;
	}	
}
