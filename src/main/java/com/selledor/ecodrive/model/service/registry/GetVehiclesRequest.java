/*
 * Collects the filter values for a registry vehicle listing and exposes them through getters, with
 * GetVehiclesResponse.class passed to ServiceRequest as the expected result type. The constructor
 * starts the region, model, door, fuel, engine and gearbox filters at "", so an unset filter reads
 * as empty rather than null. applicationId, authToken and marketCode start null. setMarketCode
 * fills market and, when one is present, region.
 */
package com.selledor.ecodrive.model.service.registry;

import com.selledor.ecodrive.model.MarketCode;
import com.selledor.ecodrive.model.service.ServiceRequest;
import com.selledor.ecodrive.net.NetworkService;

public class GetVehiclesRequest extends ServiceRequest<GetVehiclesResponse> {
	private String applicationId;
	private String authToken;
	private String engineId;
	private String fuelTypeId;
	private String gearboxId;
	private String marketCode;
	private String modelId;
	private String noOfDoorsId;
	private String regionCode;
	

	public GetVehiclesRequest() {
		super(GetVehiclesResponse.class);
		this.regionCode = "";
		this.modelId = "";
		this.noOfDoorsId = "";
		this.fuelTypeId = "";
		this.engineId = "";
		this.gearboxId = "";
	}

	public String getApplicationId() {
		return applicationId;
	}

	public String getAuthToken() {
		return authToken;
	}

	@Override
	public String getEndpoint() {
		return NetworkService.ENDPOINT_REGISTY_ALL_VEHICLES;
	}

	public String getEngineId() {
		return engineId;
	}

	public String getFuelTypeId() {
		return fuelTypeId;
	}

	public String getGearboxId() {
		return gearboxId;
	}

	public String getMarketCode() {
		return marketCode;
	}

	/**
	 * modelId must hold a decimal int or the default "". "007" comes back as "7", "" comes back
	 * as "", while any other non-numeric text throws NumberFormatException.
	 */
	public String getModelId() {
		if ("".equals(modelId)) {
			return modelId;
		}
		// Parsing and reprinting strips leading zeros, and a value outside int range also throws
		// NumberFormatException.
		return new Integer(modelId).toString();
	}

	public String getNoOfDoorsId() {
		return noOfDoorsId;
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

	public void setEngineId(String engineId) {
		this.engineId = engineId;
	}

	public void setFuelTypeId(String fuelTypeId) {
		this.fuelTypeId = fuelTypeId;
	}

	public void setGearboxId(String gearboxId) {
		this.gearboxId = gearboxId;
	}

	/**
	 * A null region leaves regionCode as it was, which is "" from the constructor unless an
	 * earlier call set it. This differs from GetVehicleBySpecIdRequest, which resets it. A null
	 * marketCode throws NullPointerException.
	 */
	public void setMarketCode(MarketCode marketCode) {
		this.marketCode = marketCode.getMarket();
		if (marketCode.getRegion() != null) {
			this.regionCode = marketCode.getRegion();
		}
	}

	public void setModelId(String modelId) {
		this.modelId = modelId;
	}

	public void setNoOfDoorsId(String noOfDoorsId) {
		this.noOfDoorsId = noOfDoorsId;
	}

	
}
