/*
 * Carries the server-side identifier returned for an uploaded data rendering map; Jackson fills it
 * and callers read it back through the getter.
 */
package com.selledor.ecodrive.model.service.journey;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class UploadDataRenderingMapResponse implements Serializable {
    private static final long serialVersionUID = 6629626289557130533L;

    private String serverDataRenderingMapId;

    public String getServerDataRenderingMapId() {
        return serverDataRenderingMapId;
    }

    /**
     * Jackson stores the JSON value keyed UploadDataRenderingMapResult here.
     */
    @JsonProperty("UploadDataRenderingMapResult")
    public void setServerDataRenderingMapId(String serverDataRenderingMapId) {
        this.serverDataRenderingMapId = serverDataRenderingMapId;
    }
}
