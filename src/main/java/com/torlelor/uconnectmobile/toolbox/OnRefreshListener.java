/*
 * A single no-argument callback, onRefresh, for implementers to receive.
 */
package com.torlelor.uconnectmobile.toolbox;

public interface OnRefreshListener {
	void onRefresh();
}
