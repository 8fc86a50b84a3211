/*
 * Carries the parameters for looking up registry vehicles by an eco-index spec id. The constructor
 * passes GetVehicleBySpecIdResponse.class to ServiceRequest as the expected result type, and
 * getEndpoint names the target. Values stay null until set, except that setMarketCode fills both
 * market and region in one call.
 */
package com.selledor.ecodrive.model.service.registry;

import com.selledor.ecodrive.model.MarketCode;
import com.selledor.ecodrive.model.service.ServiceRequest;
import com.selledor.ecodrive.net.NetworkService;

public class GetVehicleBySpecIdRequest extends ServiceRequest<GetVehicleBySpecIdResponse> {
	private String applicationId;
	private String authToken;
	private String ecoIndexSpecId;
	private String marketCode;
	private String regionCode;

	public GetVehicleBySpecIdRequest() {
		super(GetVehicleBySpecIdResponse.class);
	}

	public String getApplicationId() {
		return applicationId;
	}

	public String getAuthToken() {
		return authToken;
	}

	public String getEcoIndexSpecId() {
		return ecoIndexSpecId;
	}

	@Override
	public String getEndpoint() {
		return NetworkService.ENDPOINT_REGISTY_GET_VEHICLE_BY_SPEC_ID;
	}

	public String getMarketCode() {
		return marketCode;
	}

	public String getRegionCode() {
		return regionCode;
	}

	public void setApplicationId(String applicationId) {
		this.applicationId = applicationId;
	}

	public void setAuthToken(String authToken) {
		this.authToken = authToken;
	}

	public void setEcoIndexSpecId(String ecoIndexSpecId) {
		this.ecoIndexSpecId = ecoIndexSpecId;
	}

	/**
	 * Splits a MarketCode into two strings. A null region becomes "", so regionCode is not null
	 * after this call, while a null marketCode throws NullPointerException.
	 */
	public void setMarketCode(MarketCode marketCode) {
		this.marketCode = marketCode.getMarket();
		if (marketCode.getRegion() != null) {
			this.regionCode = marketCode.getRegion();
		} else {
			this.regionCode = "";
		}
	}
}
