/*
 * Callback contract that delivers a single integer level each time it changes.
 */
package com.torlelor.uconnectmobile.capture.listeners;

public interface LevelListener {
    void onLevelChanged(int level);
}
