/*
 * Overall upload states. getSymbol indexes a string-array resource by ordinal, so reordering the
 * constants changes the label each one gets.
 */
package com.selledor.ecodrive.model;

import android.content.Context;

import com.selledor.ecodrive.R;

public enum UploadState implements ZeroStartEnum {
	/* values */
	 Successful, Processing, Failed;	
		
	public String getSymbol(Context context) {
		return(context.getResources().getStringArray(R.array.ecodrive_upload_state)[ordinal()]);
	}
}
