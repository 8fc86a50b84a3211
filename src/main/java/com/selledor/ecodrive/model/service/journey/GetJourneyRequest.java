/*
 * Holds the auth token and journey id for the getJourney call under the journey root. With no
 * annotations, the keys come from the getter names, authToken and journeyId. The reply type is
 * GetJourneyResponse.
 */
package com.selledor.ecodrive.model.service.journey;

import com.selledor.ecodrive.model.service.ServiceRequest;
import com.selledor.ecodrive.net.NetworkService;

public class GetJourneyRequest extends ServiceRequest<GetJourneyResponse> {

    private String authToken;
    private String journeyId;

    public GetJourneyRequest() {
        super(GetJourneyResponse.class);
    }

    public String getAuthToken() {
        return authToken;
    }

    @Override
    public String getEndpoint() {
        return NetworkService.ENDPOINT_JOURNEY + "getJourney";
    }

    public String getJourneyId() {
        return journeyId;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public void setJourneyId(String journeyId) {
        this.journeyId = journeyId;
    }

}
