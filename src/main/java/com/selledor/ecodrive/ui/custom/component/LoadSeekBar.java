package com.selledor.ecodrive.ui.custom.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * The load dialog's seek bar (0 to 100 %). The dialog snaps it to quarter steps.
 */
public class LoadSeekBar extends SeekBar {

	public LoadSeekBar(Context context) {
		super(context);
	}

	public LoadSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LoadSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
