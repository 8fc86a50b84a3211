/*
 * After every scroll change and every layout, checks whether the bottom of the last child lies
 * within the visible area and calls the listener each time it does. The listener can therefore
 * fire repeatedly while the view rests at the end.
 */
package com.torlelor.uconnectmobile.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * ScrollView that tells a listener when its content has been scrolled to the end, or when the
 * whole content fits without scrolling.
 */
public class EventScrollView extends ScrollView {

	public interface ScrollEndListener {
		void onScrollReachedEnd();
	}

	private ScrollEndListener scrollEndListener;

	public EventScrollView(Context context) {
		super(context);
	}

	public EventScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EventScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnScrollReachedEndListener(ScrollEndListener listener) {
		this.scrollEndListener = listener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		checkEnd();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		checkEnd();
	}

	private void checkEnd() {
		if (scrollEndListener == null || getChildCount() == 0) {
			return;
		}
		View content = getChildAt(getChildCount() - 1);
		// Content bottom minus visible bottom; for example, content 1000 tall, a view 400 tall and
		// scrollY 600 give 0, which counts as the end.
		if (content.getBottom() - (getHeight() + getScrollY()) <= 0) {
			scrollEndListener.onScrollReachedEnd();
		}
	}
}
