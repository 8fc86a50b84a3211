/*
 * Holds the auth token returned by the migrateUser call; Jackson reads it from the
 * MigrateUserResult key of the reply, and callers get it through getAuthToken.
 */
package com.selledor.ecodrive.model.service.migration;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class MigrateUserResponse implements Serializable {
	private static final long serialVersionUID = 2456709723738002784L;
	private String authToken;

    public String getAuthToken() {
        return this.authToken;
    }

    @JsonProperty("MigrateUserResult")
    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }
}
