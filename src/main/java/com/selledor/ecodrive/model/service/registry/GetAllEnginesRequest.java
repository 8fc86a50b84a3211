/*
 * Requests all engines from the registry for an application and market; the reply is typed as
 * GetAllEnginesResponse. The MarketCode is kept whole, and its region is also copied into
 * regionCode.
 */
package com.selledor.ecodrive.model.service.registry;

import com.selledor.ecodrive.model.MarketCode;
import com.selledor.ecodrive.model.service.ServiceRequest;
import com.selledor.ecodrive.net.NetworkService;

public class GetAllEnginesRequest extends ServiceRequest<GetAllEnginesResponse> {
    private String applicationId;
    private String authToken;
    private MarketCode marketCode;
    private String regionCode;

    public GetAllEnginesRequest() {
        super(GetAllEnginesResponse.class);
    }

    public String getApplicationId() {
        return this.applicationId;
    }

    public String getAuthToken() {
        return this.authToken;
    }

    @Override
    public String getEndpoint() {
        return NetworkService.ENDPOINT_REGISTY_ALL_ENGINES;
    }

    public MarketCode getMarketCode() {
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
     * marketCode must not be null, since its region is read right after assignment. When the
     * region is null, regionCode is left as it was: null on a fresh request, or the region from an
     * earlier call.
     */
    public void setMarketCode(MarketCode marketCode) {
        this.marketCode = marketCode;
        if (this.marketCode.getRegion() != null) {
            this.regionCode = marketCode.getRegion();
        }
    }
}
