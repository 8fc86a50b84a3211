package com.torlelor.uconnectmobile.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * ImageButton of the recent-app rows; its image takes the layout's android:tint.
 */
public class TintableImageButton extends ImageButton {

	public TintableImageButton(Context context) {
		super(context);
	}

	public TintableImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TintableImageButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
