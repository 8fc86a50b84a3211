/*
 * Holds the GearBox array returned by the registry's gearbox call; Jackson maps the
 * GetAllGearBoxesResult key onto the setter, and getGearboxes returns the stored array without
 * copying.
 */
package com.selledor.ecodrive.model.service.registry;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.selledor.ecodrive.model.registry.GearBox;

import java.io.Serializable;

public class GetAllGearBoxesResponse implements Serializable {
	private static final long serialVersionUID = -4525453578866973912L;
	private GearBox[] gearboxes;

    public GearBox[] getGearboxes() {
        return this.gearboxes;
    }

    @JsonProperty("GetAllGearBoxesResult")
    public void setGearboxes(GearBox[] gearboxArr) {
        this.gearboxes = gearboxArr;
    }
}
