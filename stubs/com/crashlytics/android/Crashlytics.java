/*
 * Stand-in for Fabric with Crashlytics and Answers (crash and usage reporting, not served): the app
 * starts it only behind a flag that is false, and a reporting service is not rebuilt. It reports
 * nothing.
 */
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
