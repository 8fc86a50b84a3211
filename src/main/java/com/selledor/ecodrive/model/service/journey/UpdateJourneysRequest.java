/*
 * Holds an auth token and an array of journey updates for the updateJourneys call under the
 * journey root. It is typed with Void and passes Void.class up, so no reply object is defined. The
 * setter stores the array reference as given, without copying it.
 */
package com.selledor.ecodrive.model.service.journey;

import com.selledor.ecodrive.model.JourneyUpdate;
import com.selledor.ecodrive.model.service.ServiceRequest;
import com.selledor.ecodrive.net.NetworkService;

public class UpdateJourneysRequest extends ServiceRequest<Void> {

    private String authToken;
    private JourneyUpdate[] journeyUpdates;

    public UpdateJourneysRequest() {
        super(Void.class);
    }

    public String getAuthToken() {
        return authToken;
    }

    @Override
    public String getEndpoint() {
        return NetworkService.ENDPOINT_JOURNEY + "updateJourneys";
    }

    public JourneyUpdate[] getJourneyUpdates() {
        return journeyUpdates;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public void setJourneyUpdates(JourneyUpdate[] journeyUpdates) {
        this.journeyUpdates = journeyUpdates;
    }

}
