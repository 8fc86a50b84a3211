package com.torlelor.uconnectmobile.toolbox;

import com.torlelor.dquidmiddleware.utils.Constants;
import com.torlelor.uconnectmobile.dquiddevice.DraleLixControl;

public class DisplayGate {

    /**
     * Check the current state of the application to display warnings / popups or not.
     *
     * @return true if not connected or the vehicle speed is at most 5.
     */
    public static boolean isSafeToDisplay() {
        // Disconnected always allows display; when connected, only a speed of 5 or below does.
        return !DraleLixControl.getInstance().isConnected() || DraleLixControl.getInstance().getVehicleSpeed() <= Constants.LevelNotificationsThreshold.VehicleSpeedKmH;
    }
}
