/*
 * Three checks that combine the phone's Bluetooth A2DP audio route with the connection state of
 * the DraleLix device. Each returns false for a null context. While the device is connected, the
 * result is AudioManager.isBluetoothA2dpOn; when it is not, isA2dpConnected returns false and the
 * other two return true. isA2dpAudioAllowed also returns false whenever the device's audio source
 * is not A2DP, before it looks at the route.
 */
package com.torlelor.uconnectmobile.toolbox;

import android.content.Context;
import android.media.AudioManager;

import com.torlelor.dquidmiddleware.utils.Constants;
import com.torlelor.uconnectmobile.dquiddevice.DraleLixControl;
import com.torlelor.uconnectmobile.support.AppLogger;

import dralelix.sdk.core.events.ConnectionStatus;

public class A2dpHelper {

    public static boolean isA2dpConnected(Context context) {
        if (context != null) {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            // The route is logged before the connection check, so it appears in the log even when
            // the result ignores it.
            AppLogger.logDebug("A2DPHelper", "A2DP is: " + audioManager.isBluetoothA2dpOn());
            if (DraleLixControl.getInstance().getDralelixDevice().connectionStatus().getState() == ConnectionStatus.ConnectionState.CONNECTED) {
                return audioManager.isBluetoothA2dpOn();
            }
        }
        return false;
    }

    public static boolean isA2dpAudioAllowed(Context context) {
        if (context != null) {
            if (DraleLixControl.getInstance().getAudioSource() != Constants.AudioSource.A2DP)
                return false;

            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            AppLogger.logDebug("A2DPHelper", "A2DP is: " + audioManager.isBluetoothA2dpOn());
            if (DraleLixControl.getInstance().getDralelixDevice().connectionStatus().getState() == ConnectionStatus.ConnectionState.CONNECTED) {
                return audioManager.isBluetoothA2dpOn();
            } else {
                // A disconnected device is treated as allowing A2DP audio, unlike in
                // isA2dpConnected.
                return true;
            }
        }
        return false;
    }

    public static boolean isA2dpAudioActive(Context context) {
        if (context != null) {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            AppLogger.logDebug("A2DPHelper", "A2DP is: " + audioManager.isBluetoothA2dpOn());
            if (DraleLixControl.getInstance().getDralelixDevice().connectionStatus().getState() == ConnectionStatus.ConnectionState.CONNECTED) {
                return audioManager.isBluetoothA2dpOn();
            } else {
                return true;
            }
        }
        return false;
    }
}
