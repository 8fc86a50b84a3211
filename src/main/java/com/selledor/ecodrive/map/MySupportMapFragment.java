/*
 * Puts the map view built by SupportMapFragment inside a TouchableWrapper and returns the wrapper
 * as the fragment's root view. getView() still returns the inner map view. Both fields stay null
 * until onCreateView has run.
 */
package com.selledor.ecodrive.map;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.SupportMapFragment;

public class MySupportMapFragment extends SupportMapFragment {

	public View mOriginalContentView;
	public TouchableWrapper mTouchView;

	@Override
	public View getView() {
		return mOriginalContentView;
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		mOriginalContentView = super.onCreateView(inflater, container,
				savedInstanceState);
		mTouchView = new TouchableWrapper(getActivity());
		mTouchView.addView(mOriginalContentView);
		return mTouchView;
	}
}
