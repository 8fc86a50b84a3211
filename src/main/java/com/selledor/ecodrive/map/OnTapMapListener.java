package com.selledor.ecodrive.map;

/** Told when the user taps the map. */
public interface OnTapMapListener {

	void tapOccurred();
}
