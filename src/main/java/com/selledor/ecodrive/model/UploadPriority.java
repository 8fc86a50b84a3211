/*
 * Low, Medium and High upload priorities. getSymbol returns the string-array resource entry at
 * each constant's ordinal.
 */
package com.selledor.ecodrive.model;

import android.content.Context;

import com.selledor.ecodrive.R;

public enum UploadPriority implements ZeroStartEnum {
	/* values */
	 Low, Medium, High;	
		
	public String getSymbol(Context context) {
		return(context.getResources().getStringArray(R.array.ecodrive_upload_priority)[ordinal()]);
	}
}
