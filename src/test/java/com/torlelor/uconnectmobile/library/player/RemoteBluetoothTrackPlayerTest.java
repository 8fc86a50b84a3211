package com.torlelor.uconnectmobile.library.player;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.torlelor.uconnectmobile.dquiddevice.CarEvents;
import com.torlelor.uconnectmobile.library.MusicServiceManager;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The player of the car's own sources follows what the car box reports: the playback state, and
 * the track time that stops while the car is paused.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteBluetoothTrackPlayerTest {

    @Test
    public void followsTheCarsPlaybackStateAndTrackTime() {
        RemoteBluetoothTrackPlayer player = MusicServiceManager.getInstance().getPlayer();

        CarEvents.send("MediaPlaybackState", (byte) 0, (byte) 1);
        assertTrue(player.isPlaying());
        CarEvents.send("MediaPlaybackState", (byte) 0, (byte) 5);
        assertFalse(player.isPlaying());

        CarEvents.send("MediaTrackTime", (byte) 0, (byte) 1, (byte) 5, (byte) 0);
        assertTrue(player.isPlaying());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2400));
        assertFalse(player.isPlaying());
    }
}
