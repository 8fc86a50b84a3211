/*
 * Carries the reply of getIncompleteJourneys. The array under GetIncompleteJourneysResult becomes
 * journeys, and the getter returns that same array, or null when the key is absent.
 */
package com.selledor.ecodrive.model.service.journey;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.selledor.ecodrive.model.Journey;

import java.io.Serializable;

public class GetIncompleteJourneysResponse implements Serializable {

    private static final long serialVersionUID = 2195775680493123022L;
    private Journey[] journeys;

    public Journey[] getJourneys() {
        return journeys;
    }

    @JsonProperty("GetIncompleteJourneysResult")
    public void setJourneys(Journey[] journeys) {
        this.journeys = journeys;
    }

}
