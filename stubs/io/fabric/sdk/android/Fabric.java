/*
 * Stand-in for Fabric with Crashlytics and Answers (crash and usage reporting, not served): the app
 * starts it only behind a flag that is false, and a reporting service is not rebuilt. It reports
 * nothing.
 */
package io.fabric.sdk.android;

import android.content.Context;

public final class Fabric {

    private Fabric() {
    }

    public static Fabric with(Context context, Kit... kits) {
        return new Fabric();
    }
}
