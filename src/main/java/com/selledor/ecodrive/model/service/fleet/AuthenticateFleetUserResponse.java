/*
 * Carries the reply of the fleet authentication call. Both accessors share the
 * AuthenticateFleetUserResult key, so that value is read into authToken and written back out from
 * it.
 */
package com.selledor.ecodrive.model.service.fleet;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class AuthenticateFleetUserResponse implements Serializable {

    private static final long serialVersionUID = 6056210717366333532L;
    private String authToken;

    @JsonProperty("AuthenticateFleetUserResult")
    public String getAuthToken() {
        return authToken;
    }

    @JsonProperty("AuthenticateFleetUserResult")
    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }
}
