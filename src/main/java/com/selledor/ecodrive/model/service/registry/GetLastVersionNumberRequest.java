/*
 * Asks the registry for its last version number for one application and market, typing the reply
 * as GetLastVersionNumberResponse. Only the market, application ID and auth token are carried;
 * there is no region field.
 */
package com.selledor.ecodrive.model.service.registry;

import com.selledor.ecodrive.model.MarketCode;
import com.selledor.ecodrive.model.service.ServiceRequest;
import com.selledor.ecodrive.net.NetworkService;

public class GetLastVersionNumberRequest extends ServiceRequest<GetLastVersionNumberResponse> {
  
	private String applicationId;
    private String authToken;
    private String marketCode;

    public GetLastVersionNumberRequest() {
        super(GetLastVersionNumberResponse.class);
    }

    public String getApplicationId() {
        return this.applicationId;
    }

    public String getAuthToken() {
        return this.authToken;
    }

    @Override
    public String getEndpoint() {
        return NetworkService.ENDPOINT_REGISTY_LAST_VERSION;
    }

    public String getMarketCode() {
        return this.marketCode;
    }

    public void setApplicationId(String applicationId) {
        this.applicationId = applicationId;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    /**
     * Keeps only the market string of code; its region is dropped, and a null code throws
     * NullPointerException.
     */
    public void setMarketCode(MarketCode code) {
        this.marketCode = code.getMarket();
    }
}
