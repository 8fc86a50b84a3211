/*
 * Requests all number-of-doors options from the registry for an application and market, typing the
 * reply as GetAllNoOfDoorsResponse; setMarketCode stores only the market and region strings of a
 * MarketCode.
 */
package com.selledor.ecodrive.model.service.registry;

import com.selledor.ecodrive.model.MarketCode;
import com.selledor.ecodrive.model.service.ServiceRequest;
import com.selledor.ecodrive.net.NetworkService;

public class GetAllNoOfDoorsRequest extends ServiceRequest<GetAllNoOfDoorsResponse> {
    private String applicationId;
    private String authToken;
    private String marketCode;
    /**
     * Has no default, so it stays null unless a MarketCode with a non-null region is set.
     */
    private String regionCode;

    public GetAllNoOfDoorsRequest() {
        super(GetAllNoOfDoorsResponse.class);
    }

    public String getApplicationId() {
        return this.applicationId;
    }

    public String getAuthToken() {
        return this.authToken;
    }

    @Override
    public String getEndpoint() {
        return NetworkService.ENDPOINT_REGISTY_NO_DOORS;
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
     * code must not be null; a null region leaves regionCode untouched rather than setting an
     * empty string.
     */
    public void setMarketCode(MarketCode code) {
        this.marketCode = code.getMarket();
        if (code.getRegion() != null) {
            this.regionCode = code.getRegion();
        }
    }
}
