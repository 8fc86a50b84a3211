/*
 * Carries the reply of getJourney. The object under GetJourneyResult is mapped into one Journey,
 * which stays null if that key is absent.
 */
package com.selledor.ecodrive.model.service.journey;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.selledor.ecodrive.model.Journey;

import java.io.Serializable;

public class GetJourneyResponse implements Serializable {

    private static final long serialVersionUID = 3626904995594337287L;
    private Journey journey;

    public Journey getJourney() {
        return journey;
    }

    @JsonProperty("GetJourneyResult")
    public void setJourney(Journey journey) {
        this.journey = journey;
    }

}
