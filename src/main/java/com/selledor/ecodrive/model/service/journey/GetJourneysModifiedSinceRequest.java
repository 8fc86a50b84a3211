/*
 * Holds an auth token, a vehicle id and a Calendar cut-off for the call that fetches journeys
 * changed since that time. The endpoint path is getJourneyModifiedSince in the singular, and the
 * response key GetJourneyModifiedSinceResult follows the same form.
 */
package com.selledor.ecodrive.model.service.journey;

import com.selledor.ecodrive.model.service.ServiceRequest;
import com.selledor.ecodrive.net.NetworkService;

import java.util.Calendar;

public class GetJourneysModifiedSinceRequest extends ServiceRequest<GetJourneysModifiedSinceResponse> {

    private String authToken;
    /**
     * The JSON mapper's date settings decide how this Calendar is written out. Nothing in this
     * class converts its time zone.
     */
    private Calendar modifiedDateUTC;
    private String vehicleId;

    public GetJourneysModifiedSinceRequest() {
        super(GetJourneysModifiedSinceResponse.class);
    }

    public String getAuthToken() {
        return authToken;
    }

    @Override
    public String getEndpoint() {
        return NetworkService.ENDPOINT_JOURNEY + "getJourneyModifiedSince";
    }

    public Calendar getModifiedDateUTC() {
        return modifiedDateUTC;
    }

    public String getVehicleId() {
        return vehicleId;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public void setModifiedDateUTC(Calendar modifiedDateUTC) {
        this.modifiedDateUTC = modifiedDateUTC;
    }

    public void setVehicleId(String vehicleId) {
        this.vehicleId = vehicleId;
    }

}
