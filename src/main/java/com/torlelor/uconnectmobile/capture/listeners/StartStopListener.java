/*
 * Callback contract with separate notifications for a start and a stop.
 */
package com.torlelor.uconnectmobile.capture.listeners;

public interface StartStopListener {
    void onStart();

    void onStop();
}
