package com.torlelor.uconnectmobile.toolbox;

import com.torlelor.dquidmiddleware.utils.Constants;
import com.torlelor.uconnectmobile.dquiddevice.DraleLixControl;

public class DisplayGate {

    /**
     * Check the current state of the application to display warnings / popups or not.
     *
     * @return true if not connected or the current index is at most 5.
     */
    public static boolean isSafeToDisplay() {
        // Disconnected always allows display; when connected, only an index of 5 or below does.
        return !DraleLixControl.getInstance().isConnected() || DraleLixControl.getInstance().getCurrentIndex() <= Constants.LevelNotificationsThreshold.VehicleSpeedKmH;
    }
}
