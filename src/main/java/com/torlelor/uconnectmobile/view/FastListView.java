package com.torlelor.uconnectmobile.view;

import android.content.Context;
import android.util.AttributeSet;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * List with sticky section headers and the fast-scroll thumb, for long alphabetical lists.
 */
public class FastListView extends StickyListHeadersListView {

	public FastListView(Context context) {
		super(context);
		setFastScrollEnabled(true);
	}

	public FastListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFastScrollEnabled(true);
	}

	public FastListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setFastScrollEnabled(true);
	}
}
