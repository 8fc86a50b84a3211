/*
 * Forces the layout's own height to exactly a quarter of the height given by the parent. It does
 * this whatever the parent's measure mode is, and it passes the width spec through unchanged. For
 * example, a parent height of 800 gives exactly 200. A spec size of 0 gives 0.
 */
package com.torlelor.uconnectmobile.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Lays out its children in a height of 0.25 times the height given by the
 * parent.
 */

public class ProportionalRelativeLayout extends RelativeLayout {

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
		int parentHeight = MeasureSpec.getSize(heightMeasureSpec);
		// EXACTLY makes RelativeLayout take this height rather than wrapping or filling its
		// content.
		int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(
				(int) (parentHeight * 0.25f), MeasureSpec.EXACTLY);
		super.onMeasure(widthMeasureSpec, childHeightMeasureSpec);
	}

	public ProportionalRelativeLayout(Context context) {
		super(context);
	}

	public ProportionalRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ProportionalRelativeLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}
}
