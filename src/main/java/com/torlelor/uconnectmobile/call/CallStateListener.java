/*
 * Base telephony listener that logs when it is constructed. Of the call states it receives, only
 * ringing produces output, as a debug line; idle and off-hook are accepted but do nothing.
 */
package com.torlelor.uconnectmobile.call;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.torlelor.uconnectmobile.support.AppLogger;

public abstract class CallStateListener extends PhoneStateListener {
    private static final String TAG = "CallRecorder";

    public CallStateListener() {
        AppLogger.logInfo(TAG, "PhoneListener constructor");
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        // Unlisted state values fall through the switch with no effect.
        switch (state) {
            case TelephonyManager.CALL_STATE_IDLE:
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                break;
            case TelephonyManager.CALL_STATE_RINGING:
                AppLogger.logDebug(TAG, "CALL_STATE_RINGING");
                break;
        }
    }
}
