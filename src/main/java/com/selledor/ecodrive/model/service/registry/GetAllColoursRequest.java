/*
 * Requests the full list of vehicle colours from the registry endpoint for one application and
 * market. setMarketCode splits a MarketCode into plain market and region strings, and the reply is
 * typed as GetAllColoursResponse.
 */
package com.selledor.ecodrive.model.service.registry;

import com.selledor.ecodrive.model.MarketCode;
import com.selledor.ecodrive.model.service.ServiceRequest;
import com.selledor.ecodrive.net.NetworkService;

public class GetAllColoursRequest extends ServiceRequest<GetAllColoursResponse> {
    private String applicationId;
    private String authToken;
    private String marketCode;
    private String regionCode;

    public GetAllColoursRequest() {
        super(GetAllColoursResponse.class);
    }

    public String getApplicationId() {
        return this.applicationId;
    }

    public String getAuthToken() {
        return this.authToken;
    }

    @Override
    public String getEndpoint() {
        return NetworkService.ENDPOINT_REGISTY_ALL_COLOURS;
    }

    public String getMarketCode() {
        return this.marketCode;
    }

    public String getRegionCode() {
        return this.regionCode;
    }

    public void setApplicationId(String applicationId) {
        this.applicationId = applicationId;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    /**
     * Dereferences code, so code must not be null. Unlike the engines and gearbox requests, this
     * turns a null region into an empty string, so regionCode is non-null after any call.
     */
    public void setMarketCode(MarketCode code) {
        this.marketCode = code.getMarket();
        if (code.getRegion() != null) {
            this.regionCode = code.getRegion();
        } else {
            this.regionCode = "";
        }
    }
}
