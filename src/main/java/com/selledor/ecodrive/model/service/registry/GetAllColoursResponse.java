/*
 * Holds the array of Colour entries from the registry's colours call; Jackson fills it from the
 * GetAllColoursResult key, and the getter returns that same array, not a copy.
 */
package com.selledor.ecodrive.model.service.registry;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.selledor.ecodrive.model.registry.Colour;

import java.io.Serializable;

public class GetAllColoursResponse implements Serializable {
	private static final long serialVersionUID = 4200928695566614754L;
	private Colour[] colours;
    
    public Colour[] getColours() {
        return this.colours;
    }

    @JsonProperty("GetAllColoursResult")
    public void setColours(Colour[] colourArr) {
        this.colours = colourArr;
    }
}
