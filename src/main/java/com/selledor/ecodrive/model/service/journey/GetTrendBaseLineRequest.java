/*
 * Holds the auth token and vehicle id for the trend call, and getEndpoint appends GetTrend to the
 * journey root. The reply maps to GetTrendBaselineResponse, whose class name differs from this one
 * in the casing of Line.
 */
package com.selledor.ecodrive.model.service.journey;

import com.selledor.ecodrive.model.service.ServiceRequest;
import com.selledor.ecodrive.net.NetworkService;

public class GetTrendBaseLineRequest extends ServiceRequest<GetTrendBaselineResponse> {

    private String authToken;
    private String vehicleId;

    public GetTrendBaseLineRequest() {
        super(GetTrendBaselineResponse.class);
    }

    public String getAuthToken() {
        return authToken;
    }

    @Override
    public String getEndpoint() {
        return NetworkService.ENDPOINT_JOURNEY + "GetTrend";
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
