/*
 * Holds the auth token the server returns from the migration createUser call; Jackson sets it from
 * the CreateUserResult key of the reply.
 */
package com.selledor.ecodrive.model.service.migration;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class CreateUser_MigrationResponse implements Serializable {
	private static final long serialVersionUID = -2908574231789505117L;
	private String authToken;

    public String getAuthToken() {
        return this.authToken;
    }

    @JsonProperty("CreateUserResult")
    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }
}
