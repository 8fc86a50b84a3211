/*
 * Carries the reply of GetTrend as a single int read from GetTrendResult. If the reply lacks that
 * key, ecoIndex keeps Java's default of 0.
 */
package com.selledor.ecodrive.model.service.journey;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class GetTrendBaselineResponse implements Serializable {

    private static final long serialVersionUID = 8723313804561103369L;

    @JsonProperty("GetTrendResult")
    private int ecoIndex;

    public int getEcoIndex() {
        return ecoIndex;
    }

    public void setEcoIndex(int ecoIndex) {
        this.ecoIndex = ecoIndex;
    }

}
