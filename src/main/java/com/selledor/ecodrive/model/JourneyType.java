/*
 * Lists three journey types, each shown through a localized string-array entry.
 */
package com.selledor.ecodrive.model;

import android.content.Context;

import com.selledor.ecodrive.R;

import java.io.Serializable;

/**
 * Type of journey
 */

public enum JourneyType implements Serializable, OneStartEnum{
    Urban,
    ExtraUrban,
    HighWay;

    /**
     * Urban reads element 0 and HighWay element 2, so reordering constants shifts labels.
     */
    public String getSymbol(Context context) {
      return context.getResources().getStringArray(R.array.ecodrive_journey_type)[ordinal()];
    }
}
