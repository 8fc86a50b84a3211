/*
 * Row of image views that shows a level as filled and empty markers, centred in the layout.
 * setMaxLevel rebuilds the children: one ImageView per level, each with the same margin on all
 * sides. updateImages then gives the first currentLevel children the level drawable and the rest
 * the normal one. Every setter returns early when the value is unchanged and otherwise refreshes
 * the images. The one-argument constructor creates no children until setMaxLevel is called.
 */
package com.torlelor.uconnectmobile.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.torlelor.uconnectmobile.Styleable;

public class LevelBar extends LinearLayout {

	private Drawable drawableNormal;
	private Drawable drawableLevel;
	private int maxLevel;
	private int currentLevel;
	private int padding;

	public LevelBar(Context context) {
		super(context);
	}

	public LevelBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyAttributes(context, attrs, 0);
	}

	public LevelBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		applyAttributes(context, attrs, defStyle);
	}

	private void createLevelViews() {
		for (int i = 0; i < this.maxLevel; i++) {
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		    // The padding attribute is used as an outer margin on all four sides of each marker.
		    lp.setMargins(padding, padding, padding, padding);
			ImageView iv = new ImageView(getContext());
			iv.setImageDrawable(drawableNormal);
			this.addView(iv, lp);
		}
	}

	private void applyAttributes(Context context, AttributeSet attrs,
			int defStyle) {

		TypedArray ta = context.obtainStyledAttributes(attrs,
				Styleable.LevelBar, defStyle, 0);

		drawableNormal = ta.getDrawable(2);
		drawableLevel = ta.getDrawable(1);
		padding = ta.getDimensionPixelSize(3, 0);
		this.setGravity(Gravity.CENTER);

		// The maximum is set before the current level so that the children exist when the level is
		// applied. A maximum of 0 leaves the row empty.
		this.setMaxLevel(ta.getInt(4, 0));
		this.setCurrentLevel(ta.getInt(0, 0));

		ta.recycle();
	}

	private void updateImages() {
		for (int i = 0; i < this.getChildCount(); i++) {
			// Every child must be an ImageView; adding any other view to this layout makes this
			// cast fail.
			ImageView v = (ImageView) this.getChildAt(i);
			Drawable d;
			// For example, with 5 markers and level 3, children 0 to 2 show the level drawable and
			// 3 to 4 the normal one. A level of 0 or less shows all normal, and one above the
			// count shows all filled.
			if (i < currentLevel) {
				d = drawableLevel;
			} else {
				d = drawableNormal;
			}
			v.setImageDrawable(d);
		}

	}

	public void setCurrentLevel(int level) {
		if (this.currentLevel == level)
			return;
		this.currentLevel = level;
		updateImages();
	}

	public void setDrawableLevel(Drawable d) {
		// The comparison is by reference, so passing the same Drawable object again does nothing.
		if (this.drawableLevel == d)
			return;
		this.drawableLevel = d;
		updateImages();
	}

	public void setDrawableNormal(Drawable d) {
		if (this.drawableNormal == d)
			return;
		this.drawableNormal = d;
		updateImages();
	}

	public void setMaxLevel(int max) {
		if (this.maxLevel == max)
			return;
		this.maxLevel = max;
		// Rebuilt images all start at drawableNormal, then currentLevel is applied to them
		// again.
		this.removeAllViews();
		createLevelViews();
		updateImages();
	}
}
