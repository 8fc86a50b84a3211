/*
 * Carries the reply of CreateFleetUser. The setter's @JsonProperty renames the whole property, so
 * the CreateFleetUserResult value lands in authToken and getAuthToken returns it.
 */
package com.selledor.ecodrive.model.service.fleet;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class CreateFleetUserResponse implements Serializable {

    private static final long serialVersionUID = 397084481784465544L;
    private String authToken;

    public String getAuthToken() {
        return authToken;
    }

    @JsonProperty("CreateFleetUserResult")
    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }
}
