package com.torlelor.uconnectmobile.toolbox;

import android.content.Context;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.os.Handler;
import android.provider.Settings;

import com.torlelor.dquidmiddleware.utils.Constants;
import com.torlelor.uconnectmobile.UConnectApp;

/**
 * A warning dialog that closes itself when the audio source changes to anything other than A2DP,
 * or when music volume rises above a tenth of its maximum. show registers a VolumeObserver on the
 * system settings URI, and dismiss unregisters it, so the two calls have to be paired.
 */
public class VolumeDialog extends AppDialogs.SingleButtonDialog {

    private VolumeObserver volumeObserver;
    /**
     * Set by AppDialogs.showVolumeWarning, which shows this dialog as the low-volume warning.
     */
    public boolean isWarning;

    public VolumeDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onAudioSourceChanged(int source) {
        if(source != Constants.AudioSource.A2DP)
            dismiss();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        UConnectApp.getAppContext().getContentResolver().unregisterContentObserver(volumeObserver);
    }

    @Override
    public void show() {
        super.show();
        // Each show creates a fresh observer, which records the current music volume as its
        // baseline.
        volumeObserver = new VolumeObserver(this.context, new Handler());

        // Observes Settings.System and its descendants. Each notification makes onChange read the
        // music volume again.
        UConnectApp.getAppContext().getContentResolver()
                .registerContentObserver(Settings.System.CONTENT_URI, true,
                        volumeObserver);
    }

    private class VolumeObserver extends ContentObserver {

        Context context;
        /**
         * Holds the volume seen at the previous change, starting from the value at construction.
         */
        float lastVolume;

        public VolumeObserver(Context context, Handler handler) {
            super(handler);

            this.context = context;

            AudioManager audio = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
            lastVolume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        }

        @Override
        public boolean deliverSelfNotifications() {
            return super.deliverSelfNotifications();
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);

            AudioManager audio = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);

            // Get stream volume
            float currentVolume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
            int maxVolume = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

            // lastVolume is updated whenever the volume moves in either direction. The branches
            // only keep the baseline current and take no other action.
            float delta = lastVolume - currentVolume;

            // Volume has been decreased
            if (delta > 0) {
                lastVolume = currentVolume;
            }
            // Volume has been increased
            else if (delta < 0) {
                lastVolume = currentVolume;
            }

            // currentVolume is a float, so this is float division. For example, with a maximum of
            // 15, volume 1 gives 0.067 and the dialog stays open, while volume 2 gives 0.133 and
            // it closes.
            if(currentVolume/maxVolume > 0.1f)
                dismiss();
        }
    }
}
