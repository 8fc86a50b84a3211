/*
 * Carries the reply of getJourneyModifiedSince. The array under GetJourneyModifiedSinceResult
 * becomes journeys, which stays null when that key is missing from the reply.
 */
package com.selledor.ecodrive.model.service.journey;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.selledor.ecodrive.model.Journey;

import java.io.Serializable;

public class GetJourneysModifiedSinceResponse implements Serializable {

    private static final long serialVersionUID = -147452450698526037L;
    private Journey[] journeys;

    public Journey[] getJourneys() {
        return journeys;
    }

    @JsonProperty("GetJourneyModifiedSinceResult")
    public void setJourneys(Journey[] journeys) {
        this.journeys = journeys;
    }

}
