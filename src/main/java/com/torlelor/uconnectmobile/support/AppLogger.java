/*
 * Forwards debug, error, info, verbose and exception messages to android.util.Log, but only while
 * FeatureFlags.defaultFlag is true; when it is false, every call does nothing. Tags and messages
 * are passed through unchanged.
 */
package com.torlelor.uconnectmobile.support;

import android.util.Log;

import com.torlelor.uconnectmobile.FeatureFlags;

/**
 * Wrapper over the {@link Log} class to ennable a global custom behaviour
 */

public class AppLogger {
    public static void logDebug(String tag, String message) {
        if (FeatureFlags.defaultFlag) {
            Log.d(tag, message);
        }
    }

    public static void logError(String tag, String message) {
        if (FeatureFlags.defaultFlag) {
            Log.e(tag, message);
        }
    }

    public static void logInfo(String tag, String message) {
        if (FeatureFlags.defaultFlag) {
            Log.i(tag, message);
        }
    }

    public static void logVerbose(String tag, String message) {
        if (FeatureFlags.defaultFlag) {
            Log.v(tag, message);
        }
    }

    public static void logException(String tag, String message, Throwable throwable) {
        if (FeatureFlags.defaultFlag) {
            // The throwable goes to Log.e with the message, so its stack trace is logged as well.
            Log.e(tag, message, throwable);
        }
    }
}
