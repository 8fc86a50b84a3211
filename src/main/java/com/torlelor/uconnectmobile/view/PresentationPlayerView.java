/*
 * Player view that keeps SeekPlayerView's behaviour but supplies its own content layout through
 * the inflateLayout override.
 */
package com.torlelor.uconnectmobile.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.torlelor.uconnectmobile.R;

public class PresentationPlayerView extends com.torlelor.uconnectmobile.view.SeekPlayerView {

	/**
	 * Basic constructor for the PresentationPlayerView.
	 * 
	 * @param context
	 */
	public PresentationPlayerView(Context context) {
		super(context);
	}

	@Override
	protected void inflateLayout() {
		LinearLayout.inflate(getContext(), R.layout.layout_player_view, this);
		// bindViews runs only after inflate has added the layout's children to this view.
		this.bindViews();

	}

	public PresentationPlayerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PresentationPlayerView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}
}
