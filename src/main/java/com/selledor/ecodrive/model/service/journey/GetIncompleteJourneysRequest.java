/*
 * Holds the auth token and vehicle id for the getIncompleteJourneys call under the journey root.
 * There is no @JsonProperty, so Jackson takes the keys from the getter names, authToken and
 * vehicleId, and renaming a getter renames the key that is sent.
 */
package com.selledor.ecodrive.model.service.journey;

import com.selledor.ecodrive.model.service.ServiceRequest;
import com.selledor.ecodrive.net.NetworkService;

public class GetIncompleteJourneysRequest extends ServiceRequest<GetIncompleteJourneysResponse> {

    private String authToken;
    private String vehicleId;

    public GetIncompleteJourneysRequest() {
        super(GetIncompleteJourneysResponse.class);
    }

    public String getAuthToken() {
        return authToken;
    }

    @Override
    public String getEndpoint() {
        return NetworkService.ENDPOINT_JOURNEY + "getIncompleteJourneys";
    }

    public String getVehicleId() {
        return vehicleId;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public void setVehicleId(String vehicleId) {
        this.vehicleId = vehicleId;
    }

}
