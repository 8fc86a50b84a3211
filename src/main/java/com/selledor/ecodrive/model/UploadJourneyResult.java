/*
 * Journey upload outcomes. getSymbol picks the string-array resource entry at the constant's
 * ordinal, so the array order must follow the declaration order.
 */
package com.selledor.ecodrive.model;

import android.content.Context;

import com.selledor.ecodrive.R;

import java.io.Serializable;

public enum UploadJourneyResult implements Serializable, ZeroStartEnum {
	/* values */
	 Successful, Failed, Processing;	
		
	public String getSymbol(Context context) {
		return(context.getResources().getStringArray(R.array.ecodrive_upload_journey_result)[ordinal()]);
	}
}
