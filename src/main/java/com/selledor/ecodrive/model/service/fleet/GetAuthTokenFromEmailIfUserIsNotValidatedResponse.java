/*
 * Carries the reply of GetAuthTokenFromEmailIfUserIsNotValidated. The value under
 * GetAuthTokenFromEmailIfUserIsNotValidatedResult is read into authToken, which stays null if the
 * reply lacks that key.
 */
package com.selledor.ecodrive.model.service.fleet;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class GetAuthTokenFromEmailIfUserIsNotValidatedResponse implements Serializable {

    private static final long serialVersionUID = -2864393535662783317L;

    private String authToken;

    public String getAuthToken() {
        return authToken;
    }

    @JsonProperty("GetAuthTokenFromEmailIfUserIsNotValidatedResult")
    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }
}
