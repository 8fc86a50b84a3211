/*
 * Measures like a plain ImageView, then forces the width to the measured height.
 */
package com.torlelor.uconnectmobile.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that is as wide as it is tall.
 */
public class SquareImageViewByHeight extends ImageView {

	public SquareImageViewByHeight(Context context) {
		super(context);
	}

	public SquareImageViewByHeight(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SquareImageViewByHeight(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The superclass pass runs first so getMeasuredHeight holds this pass's height; the
		// parent's width spec is then overridden, even if it was exact.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int size = getMeasuredHeight();
		setMeasuredDimension(size, size);
	}
}
