/*
 * Receives the createUser reply: Jackson reads the string under JSON key CreateUserResult into
 * authToken through the annotated setter.
 */
package com.selledor.ecodrive.model.service.user;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class CreateUser_UserResponse implements Serializable {
	private static final long serialVersionUID = -1963580045161853155L;

	private String authToken;

	public String getAuthToken() {
		return authToken;
	}

	@JsonProperty("CreateUserResult")
	public void setAuthToken(String authToken) {
		this.authToken = authToken;
	}
}
