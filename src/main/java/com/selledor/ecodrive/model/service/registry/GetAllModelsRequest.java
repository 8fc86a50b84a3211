/*
 * Requests all vehicle models from the registry for an application and market, typing the reply as
 * GetAllModelsResponse; setMarketCode reduces a MarketCode to market and region strings.
 */
package com.selledor.ecodrive.model.service.registry;

import com.selledor.ecodrive.model.MarketCode;
import com.selledor.ecodrive.model.service.ServiceRequest;
import com.selledor.ecodrive.net.NetworkService;

public class GetAllModelsRequest extends ServiceRequest<GetAllModelsResponse> {
   
	private String applicationId;
    private String authToken;
    private String marketCode;
    /**
     * Starts as an empty string, so it is never null even when no region is ever supplied.
     */
    private String regionCode = "";

    public GetAllModelsRequest() {
        super(GetAllModelsResponse.class);
    }

    public String getApplicationId() {
        return this.applicationId;
    }

    public String getAuthToken() {
        return this.authToken;
    }

    @Override
    public String getEndpoint() {
        return NetworkService.ENDPOINT_REGISTY_ALL_MODELS;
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
     * code must not be null. A null region keeps the current regionCode (empty on a fresh request)
     * rather than clearing it.
     */
    public void setMarketCode(MarketCode code) {
        this.marketCode = code.getMarket();
        if (code.getRegion() != null) {
            this.regionCode = code.getRegion();
        }
    }
    
}
