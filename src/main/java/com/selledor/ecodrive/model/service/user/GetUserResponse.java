/*
 * Receives the user record: Jackson binds the object under JSON key GetUser_FilteredResult into
 * user, which stays null when the key is missing.
 */
package com.selledor.ecodrive.model.service.user;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.selledor.ecodrive.model.User;

import java.io.Serializable;

public class GetUserResponse implements Serializable {
	private static final long serialVersionUID = -7154615897237549791L;

	private User user;

	public User getUser() {
		return user;
	}

	@JsonProperty("GetUser_FilteredResult")
	public void setUser(User user) {
		this.user = user;
	}
}
