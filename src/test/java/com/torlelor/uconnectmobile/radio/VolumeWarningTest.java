package com.torlelor.uconnectmobile.radio;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Looper;
import android.provider.Settings;

import com.torlelor.uconnectmobile.R;
import com.torlelor.uconnectmobile.toolbox.VolumeDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The low-volume warning (built as AppDialogs.showVolumeWarning builds it) stays while the phone's
 * music volume is at most a tenth of its range and closes once the phone's volume goes above it.
 */
@RunWith(RobolectricTestRunner.class)
public class VolumeWarningTest {

    private static void volume(Activity activity, int level) {
        ((AudioManager) activity.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_MUSIC, level, 0);
        // the system writes the new level to its settings, which tells their observers
        activity.getContentResolver().notifyChange(Settings.System.CONTENT_URI, null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theWarningClosesWhenThePhoneVolumeRisesAboveATenth() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        int max = ((AudioManager) activity.getSystemService(Context.AUDIO_SERVICE)).getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        volume(activity, 0);
        VolumeDialog warning = new VolumeDialog(activity, R.style.OnBoard_Dialog_FullScreen);
        warning.isWarning = true;
        warning.setMessage(activity.getString(R.string.volume_dialog_warning));
        warning.show();

        volume(activity, max / 10);
        assertTrue(warning.isShowing());
        volume(activity, max / 10 + 1);
        assertFalse(warning.isShowing());
    }
}
