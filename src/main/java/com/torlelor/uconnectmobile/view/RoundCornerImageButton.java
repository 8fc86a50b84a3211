/*
 * ImageButton with a rounded, stroked background built from attributes. Its height always equals
 * its width. White in either fill attribute means "not set": with no fill there is no fill colour,
 * and with no pressed fill there is no touch feedback. When a pressed fill is set, a touch
 * listener swaps in a new background on press, then restores the normal one on release or cancel.
 * Alphas are given as 0 to 100. An optional color state list tints the image, and it is re-applied
 * on each drawable state change when it is stateful.
 */
package com.torlelor.uconnectmobile.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.graphics.ColorUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import com.torlelor.uconnectmobile.Styleable;

public class RoundCornerImageButton extends ImageButton {
	private GradientDrawable strokeDrawable;
	private ColorStateList tintColors;
	private int pressedAlpha;
	private int normalAlpha;

	public RoundCornerImageButton(Context context) {
		super(context);
	}

	public RoundCornerImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyAttributes(context, attrs);

	}

	public RoundCornerImageButton(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		applyAttributes(context, attrs);

	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();

		// Stateless lists were applied once already, so only stateful ones need re-evaluating
		// here.
		if (tintColors != null && tintColors.isStateful()) {
			applyTint();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Passing the width spec as the height spec makes the button square, sized by its width.
		super.onMeasure(widthMeasureSpec, widthMeasureSpec);
	}

	public void setColorFilter(ColorStateList list) {
		tintColors = list;
		// The list must be non-null. It is stored so later state changes can pick the matching
		// color.
		super.setColorFilter(list.getColorForState(getDrawableState(), Color.TRANSPARENT));
	}

	private void applyAttributes(Context context, AttributeSet attrs) {
		TypedArray ta = context.obtainStyledAttributes(attrs,
				Styleable.RoundCornerImageButton);
		// A negative width is made positive by Math.abs when the stroke is set.
		final float lineWidth = ta.getDimension(7, 0);
		final int lineColor = ta.getColor(6, Color.BLACK);
		final float radius = ta.getDimension(2, 0);
		final int fillColor = ta.getColor(0, Color.WHITE);
		final int pressedFillColor = ta.getColor(1, Color.WHITE);
		pressedAlpha = ta.getInt(5, 100);
		normalAlpha = ta.getInt(4, 100);
		tintColors = ta.getColorStateList(8);
		if (tintColors != null) {
			applyTint();
		}

		strokeDrawable = new GradientDrawable();
		strokeDrawable.setStroke(
				Math.abs((int) lineWidth),
				withAlpha(lineColor, normalAlpha));
		strokeDrawable.setCornerRadius(radius);
		// A white fill leaves the shape with no fill colour, so only the stroke is drawn.
		if (fillColor != Color.WHITE) {
			strokeDrawable.setColor(withAlpha(fillColor, normalAlpha));
		}
		this.setBackground(strokeDrawable);

		// The listener is only installed for a non-white pressed fill, so the pressed branch below
		// is the one taken.
		if (pressedFillColor != Color.WHITE) {
			this.setOnTouchListener(new View.OnTouchListener() {
				@SuppressLint("ClickableViewAccessibility")
				@Override
				public boolean onTouch(View view, MotionEvent motionEvent) {
					switch (motionEvent.getAction()) {
						// The pressed background has no stroke and only the pressed fill at
						// pressedAlpha.
						case MotionEvent.ACTION_DOWN:
							if (pressedFillColor != Color.WHITE) {
								strokeDrawable = new GradientDrawable();
								strokeDrawable.setCornerRadius(radius);
								strokeDrawable.setColor(withAlpha(pressedFillColor, pressedAlpha));
							} else {
								strokeDrawable = new GradientDrawable();
								strokeDrawable.setStroke(
										Math.abs((int) lineWidth),
										lineColor);
								strokeDrawable.setCornerRadius(radius);
								strokeDrawable.setColor(Color.TRANSPARENT);
							}
							setBackground(strokeDrawable);
							break;
						case MotionEvent.ACTION_CANCEL:
						// Release and cancel both rebuild the normal background, with the stroke
						// at normalAlpha and the fill or transparent.
						case MotionEvent.ACTION_UP:
							if (fillColor != Color.WHITE) {
								strokeDrawable = new GradientDrawable();
								strokeDrawable.setStroke(
										Math.abs((int) lineWidth),
										withAlpha(lineColor, normalAlpha));
								strokeDrawable.setCornerRadius(radius);
								strokeDrawable.setColor(withAlpha(fillColor, normalAlpha));
							} else {
								strokeDrawable = new GradientDrawable();
								strokeDrawable.setStroke(
										Math.abs((int) lineWidth),
										withAlpha(lineColor, normalAlpha));
								strokeDrawable.setCornerRadius(radius);
								strokeDrawable.setColor(Color.TRANSPARENT);
							}
							setBackground(strokeDrawable);
					}
					// Returning false lets the button still handle the touch, so clicks keep
					// working.
					return false;
				}
			});
		}

		ta.recycle();
	}

	/**
	 * Change color's alpha.
	 *
	 * @param color Color which alpha should be changed
	 * @param alpha 0..100 Alpha of specified color. More than 100 means 100%,
	 *              less than 0 - 0%
	 *
	 * @return Same color with specified alpha.
	 */
	private int withAlpha(int color, int alpha) {
		if (alpha < 0) {
			alpha = 0;
		} else if (alpha > 100){
			alpha = 100;
		}

		// This maps 0 to 100 onto 0 to 255 with integer division. For example, 50 gives 12750 /
		// 100 = 127, and 150 is clamped to 100 and gives 255.
		return ColorUtils.setAlphaComponent(color, (255 * alpha) / 100);
	}

	private void applyTint() {
		// Uses the color for the current drawable state, or transparent if the list has no match.
		super.setColorFilter(tintColors.getColorForState(getDrawableState(), Color.TRANSPARENT));
	}
}
