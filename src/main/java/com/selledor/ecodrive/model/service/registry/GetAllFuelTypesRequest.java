/*
 * Requests all fuel types from the registry for an application and market, with the reply typed as
 * GetAllFuelTypesResponse.
 */
package com.selledor.ecodrive.model.service.registry;

import com.selledor.ecodrive.model.MarketCode;
import com.selledor.ecodrive.model.service.ServiceRequest;
import com.selledor.ecodrive.net.NetworkService;

public class GetAllFuelTypesRequest extends ServiceRequest<GetAllFuelTypesResponse> {

	private String applicationId;
	private String authToken;
	private MarketCode marketCode;
	private String regionCode;

	public GetAllFuelTypesRequest() {
		super(GetAllFuelTypesResponse.class);
	}

	public String getApplicationId() {
		return this.applicationId;
	}

	public String getAuthToken() {
		return this.authToken;
	}

	@Override
	public String getEndpoint() {
		return NetworkService.ENDPOINT_REGISTY_ALL_FUEL_TYPE;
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
	 * Requires a non-null marketCode because getRegion is called on it. A null region leaves
	 * regionCode unchanged, so on a fresh request it stays null and after an earlier call it keeps
	 * the earlier region.
	 */
	public void setMarketCode(MarketCode marketCode) {
		this.marketCode = marketCode;
		if (this.marketCode.getRegion() != null) {
			this.regionCode = marketCode.getRegion();
		}
	}
}
