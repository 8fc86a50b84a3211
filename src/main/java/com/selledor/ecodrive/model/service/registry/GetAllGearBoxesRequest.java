/*
 * Requests all gearboxes from the registry for an application and market; the reply is typed as
 * GetAllGearBoxesResponse. setMarketCode keeps the MarketCode object and copies a non-null region
 * into regionCode.
 */
package com.selledor.ecodrive.model.service.registry;

import com.selledor.ecodrive.model.MarketCode;
import com.selledor.ecodrive.model.service.ServiceRequest;
import com.selledor.ecodrive.net.NetworkService;

public class GetAllGearBoxesRequest extends ServiceRequest<GetAllGearBoxesResponse> {
  
	private String applicationId;
    private String authToken;
    private MarketCode marketCode;
    private String regionCode;

    public GetAllGearBoxesRequest() {
        super(GetAllGearBoxesResponse.class);
    }

    public String getApplicationId() {
        return this.applicationId;
    }

    public String getAuthToken() {
        return this.authToken;
    }

    @Override
    public String getEndpoint() {
        return NetworkService.ENDPOINT_REGISTY_ALL_GEAR;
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
     * Throws NullPointerException on a null argument, because the region is read from the stored
     * field. When getRegion returns null, regionCode keeps its previous value, which is null until
     * a region has been set.
     */
    public void setMarketCode(MarketCode marketCode) {
        this.marketCode = marketCode;
        if (this.marketCode.getRegion() != null) {
            this.regionCode = marketCode.getRegion();
        }
    }
}
