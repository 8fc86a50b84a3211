/*
 * Carries an auth token, a vehicle id and several driver figures to the social service's
 * UpdateDriverExt endpoint. Those figures are the eco trend, the projected CO2, money and fuel
 * saved, and a regen summary flag. Every one of them, numbers and flag included, is held as text.
 */
package com.selledor.ecodrive.model.service.user;

import com.selledor.ecodrive.model.service.ServiceRequest;
import com.selledor.ecodrive.net.NetworkService;

public class UpdateDriverExtRequest extends ServiceRequest<Void> {
	private String authToken;
	/**
	 * Spelled vehicleid, so its accessors are getVehicleid and setVehicleid, unlike the vehicleId
	 * used by other requests in this package.
	 */
	private String vehicleid;
	private String UserEcotrend = null;
	private String UserProjectedCo2Saved= null;
	private String UserProjectedMoneySaved= null;
	private String UserProjectedFuelSaved= null;
	/**
	 * Defaults to the text true, so a request sent without calling setRegenSummaryInfos still
	 * carries it; the four projection fields start null.
	 */
	private String RegenSummaryInfos = "true";
	
	

	
	public UpdateDriverExtRequest() {
		super(Void.class);
	}

	public String getAuthToken() {
		return authToken;
	}

	@Override
	public String getEndpoint() {
		// Uses the social service endpoint constant and a capitalized path segment, unlike the
		// user requests beside it.
		return NetworkService.END_POINT_SOCIAL_SERVICE + "UpdateDriverExt";
	}

	public String getRegenSummaryInfos() {
		return RegenSummaryInfos;
	}

	public String getUserEcotrend() {
		return UserEcotrend;
	}

	public String getUserProjectedCo2Saved() {
		return UserProjectedCo2Saved;
	}

	public String getUserProjectedFuelSaved() {
		return UserProjectedFuelSaved;
	}

	public String getUserProjectedMoneySaved() {
		return UserProjectedMoneySaved;
	}

	public String getVehicleid() {
		return vehicleid;
	}

	public void setAuthToken(String authToken) {
		this.authToken = authToken;
	}

	public void setRegenSummaryInfos(String regenSummaryInfos) {
		RegenSummaryInfos = regenSummaryInfos;
	}

	public void setUserEcotrend(String userEcotrend) {
		UserEcotrend = userEcotrend;
	}

	public void setUserProjectedCo2Saved(String userProjectedCo2Saved) {
		UserProjectedCo2Saved = userProjectedCo2Saved;
	}

	public void setUserProjectedFuelSaved(String userProjectedFuelSaved) {
		UserProjectedFuelSaved = userProjectedFuelSaved;
	}

	public void setUserProjectedMoneySaved(String userProjectedMoneySaved) {
		UserProjectedMoneySaved = userProjectedMoneySaved;
	}

	public void setVehicleid(String vehicleid) {
		this.vehicleid = vehicleid;
	}

}
