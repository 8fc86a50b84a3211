/*
 * Holds a constant array of Android application package identifiers, grouped as map and navigation
 * apps, which other code reads directly through the interface field.
 */
package com.torlelor.uconnectmobile.apps;

public interface MapAppPackages {

    String[] MAP_PACKAGES = new String[] {
            "com.google.android.apps.maps",
            "com.waze",
            "com.here.app.maps",
            "com.navfree.android.OSM.ALL",
            "com.mapswithme.maps.pro",
            "com.mapquest.android.ace",
            "com.sygic.incar",
            "cz.aponia.bor3",
            "com.viamichelin.android.viamichelinmobile",
            "com.route66.maps5",
            "net.osmand",
            "com.alk.copilot.mapviewer",
            "com.navigon.navigator_select"
    };
}
