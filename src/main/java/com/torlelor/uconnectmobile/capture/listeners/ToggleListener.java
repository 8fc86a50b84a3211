/*
 * Callback contract that reports a toggle together with its new boolean status.
 */
package com.torlelor.uconnectmobile.capture.listeners;

public interface ToggleListener {
    void onToggled(boolean status);
}
