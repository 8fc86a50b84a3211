/*
 * Sends an array of journeys for one vehicle, together with an auth token, to the migration
 * service's migrateJourneys path; the response is typed as Void.
 */
package com.selledor.ecodrive.model.service.migration;

import com.selledor.ecodrive.model.Journey;
import com.selledor.ecodrive.model.service.ServiceRequest;
import com.selledor.ecodrive.net.NetworkService;

public class MigrateJourneysRequest extends ServiceRequest<Void> {
   
	private static final long serialVersionUID = 5582449872108777488L;
	private String authToken;
    private Journey[] journeys;
    private String vehicleId;
    
    public MigrateJourneysRequest(Class<Void> clazz) {
        super(Void.class);
    }

    public String getAuthToken() {
        return this.authToken;
    }

    @Override
    public String getEndpoint() {
        return NetworkService.ENDPOINT_MIGRATION + "migrateJourneys";
    }

    /**
     * Returns the stored array itself, not a copy.
     */
    public Journey[] getJourneys() {
        return this.journeys;
    }

    public String getVehicleId() {
        return this.vehicleId;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    /**
     * Stores the caller's array reference as is, so later changes to that array show up in this
     * request.
     */
    public void setJourneys(Journey[] journeyArr) {
        this.journeys = journeyArr;
    }

    public void setVehicleId(String vehicleId) {
        this.vehicleId = vehicleId;
    }
}
