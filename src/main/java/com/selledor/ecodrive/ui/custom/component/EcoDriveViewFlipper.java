package com.selledor.ecodrive.ui.custom.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ViewFlipper;

/**
 * The add-car wizard's pages. It does not flip by itself; the activity turns the pages.
 */
public class EcoDriveViewFlipper extends ViewFlipper {

	public EcoDriveViewFlipper(Context context) {
		super(context);
	}

	public EcoDriveViewFlipper(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

}
