package com.selledor.ecodrive.map;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The frame that MySupportMapFragment puts around the map's own view.
 */
public class TouchableWrapper extends FrameLayout {

	public TouchableWrapper(Context context) {
		super(context);
	}
}
