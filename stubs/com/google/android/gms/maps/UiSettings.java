/*
 * Stand-in for Google Maps (com.google.android.gms.maps): the served play-services-maps is built on
 * AndroidX and cannot join the support library, and a map renderer is not rebuilt here. This plain
 * stand-in keeps markers, lines, camera and listeners so that the app's own map code runs.
 */
package com.google.android.gms.maps;

public final class UiSettings {

    private boolean mapToolbarEnabled = true;

    public void setMapToolbarEnabled(boolean enabled) {
        mapToolbarEnabled = enabled;
    }
}
