/*
 * Base type for settings pages; it adds only a no-argument constructor to NavigableFragment.
 */
package com.torlelor.uconnectmobile.settings;

public class SettingsFragment extends NavigableFragment {
	
	public SettingsFragment() {
	}
	
}
