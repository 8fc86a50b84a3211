package com.torlelor.uconnectmobile.mediajobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import com.torlelor.uconnectmobile.OnBoardActivity;
import com.torlelor.uconnectmobile.R;
import com.torlelor.uconnectmobile.dquiddevice.DraleLixControl;
import com.torlelor.uconnectmobile.library.MusicServiceManager;
import com.torlelor.uconnectmobile.library.Track;
import com.torlelor.uconnectmobile.library.TrackPlayer;
import com.torlelor.uconnectmobile.media.device.MusicService;
import com.torlelor.uconnectmobile.mediasearch.BrowseContainerFragment;
import com.torlelor.uconnectmobile.mediasearch.SelectionManager;
import com.torlelor.uconnectmobile.settings.MediaPlayerFragment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * The phone's own media, off board: its library (MediaStore) and the local player (MusicService
 * with its media session) that plays the tracks chosen in it.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneMediaTest {

    private static Track track(long id, String title, int seconds) {
        Track t = new Track();
        t.setId(id);
        t.setTitle(title);
        t.setArtist("Mira Sol");
        t.setDisplayName(title + ".mp3");
        t.setDuration(seconds * 1000L);
        t.setDataStream("/sdcard/Music/" + title + ".mp3");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(t.getDataStream()), new ShadowMediaPlayer.MediaInfo(seconds * 1000, 0));
        return t;
    }

    /** The track of the last play-state broadcast (which other apps and the car's A2DP follow). */
    private static String lastBroadcastTrack(Application app) {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent last = sent.get(sent.size() - 1);
        assertEquals("com.android.music.playstatechanged", last.getAction());
        return last.getStringExtra("track");
    }

    /** A media button pressed and released, as the system hands it to the app's receiver. */
    private static void button(Application app, int key) {
        for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).setPackage(app.getPackageName())
                    .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, key)));
            idle(1);
        }
    }

    private static void idle(int tenths) {
        for (int i = 0; i < tenths; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    @Test
    public void chosenTracksPlayOnThePhonesPlayerWithItsMediaSession() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        shadowOf(app).grantPermissions(info.requestedPermissions);
        // a fresh process: no car control or player left from an earlier test in this sandbox
        ReflectionHelpers.setStaticField(DraleLixControl.class, "instance", null);
        ReflectionHelpers.setStaticField(MusicServiceManager.class, "instance", null);

        // the phone's library reads MediaStore with blank column names: it holds nothing
        assertFalse(MusicServiceManager.getInstance().createLibrary(app).isLoaded());

        // the system's part: the started music service is created before its binder is handed out
        ServiceController<MusicService> music = Robolectric.buildService(MusicService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicService.class), music.get().onBind(null));

        // two tracks chosen, the second one first (as the library screens queue them)
        List<Track> chosen = new ArrayList<>();
        chosen.add(track(1, "Morning", 201));
        chosen.add(track(2, "Harbour Lights", 243));
        SelectionManager.setTracks(chosen);
        SelectionManager.setCurrentIndex(1);
        SelectionManager.play();
        Intent started;
        do {
            started = shadowOf(app).getNextStartedService();
        } while (!started.getComponent().getClassName().equals(MusicService.class.getName()));
        music.create().startCommand(0, 1);
        idle(5);

        TrackPlayer player = MusicServiceManager.getInstance().getPlayerOrConnect(null);
        assertTrue(player.isPlaying());
        assertEquals("Harbour Lights", player.getCurrentTrack().getTitle());

        // the media session and the play-state broadcast show it (the notification is built from
        // the session's metadata, which Robolectric's session does not hand to controllers)
        MediaControllerCompat session = new MediaControllerCompat(app, music.get().getSessionToken());
        assertEquals(PlaybackStateCompat.STATE_PLAYING, session.getPlaybackState().getState());
        assertEquals("Harbour Lights", lastBroadcastTrack(app));

        // media buttons (headset, car): previous goes back, pause, play
        button(app, KeyEvent.KEYCODE_MEDIA_PREVIOUS);
        idle(5);
        assertEquals("Morning", player.getCurrentTrack().getTitle());
        assertTrue(player.isPlaying());
        assertEquals("Morning", lastBroadcastTrack(app));
        button(app, KeyEvent.KEYCODE_MEDIA_PAUSE);
        idle(5);
        assertFalse(player.isPlaying());
        assertEquals(PlaybackStateCompat.STATE_PAUSED, session.getPlaybackState().getState());
        button(app, KeyEvent.KEYCODE_MEDIA_PLAY);
        idle(5);
        assertTrue(player.isPlaying());

        // the player screen (off board) shows the phone's player: repeat goes none, one, all, none
        Activity screen = Robolectric.buildActivity(OnBoardActivity.class).setup().get();
        ((OnBoardActivity) screen).navigateTo(MediaPlayerFragment.class);
        idle(10);
        assertEquals("Morning", ((TextView) screen.findViewById(R.id.player_track_name)).getText().toString());
        ImageView repeat = screen.findViewById(R.id.media_repeat);
        for (int icon : new int[] {R.drawable.media_repeat_once, R.drawable.media_repeat_all, R.drawable.media_repeat}) {
            repeat.performClick();
            idle(1);
            assertEquals(icon, shadowOf(repeat.getDrawable()).getCreatedFromResId());
        }
        screen.findViewById(R.id.media_action_next).performClick();
        idle(10);
        assertEquals("Harbour Lights", ((TextView) screen.findViewById(R.id.player_track_name)).getText().toString());

        // the phone's library screens: nothing to list
        ((OnBoardActivity) screen).navigateTo(BrowseContainerFragment.class);
        idle(10);
        assertTrue(screen.findViewById(R.id.no_result_text).isShown());
        assertEquals(app.getString(R.string.no_results_found), ((TextView) screen.findViewById(R.id.no_result_text)).getText().toString());
    }
}
