/*
 * Reports whether the device audio manager is currently in the telephone-call audio mode.
 */
package com.torlelor.uconnectmobile.call;

import android.content.Context;
import android.media.AudioManager;

public class AudioModeUtil {

    public static boolean isInCall(Context context) {
        AudioManager am = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        return am.getMode() == AudioManager.MODE_IN_CALL;
    }

}
