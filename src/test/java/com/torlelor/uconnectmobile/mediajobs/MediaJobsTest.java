package com.torlelor.uconnectmobile.mediajobs;

import static com.torlelor.uconnectmobile.car.CarHost.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.torlelor.carbox.CarBox;
import com.torlelor.uconnectmobile.OnBoardActivity;
import com.torlelor.uconnectmobile.R;
import com.torlelor.uconnectmobile.SplashScreen;
import com.torlelor.uconnectmobile.car.CarHost;
import com.torlelor.uconnectmobile.car.ShadowCarLink;
import com.torlelor.uconnectmobile.dquiddevice.DraleLixControl;
import com.torlelor.uconnectmobile.dquiddevice.list.ListHelper;
import com.torlelor.uconnectmobile.dquiddevice.list.ListItem;
import com.torlelor.uconnectmobile.dquiddevice.list.ListListener;
import com.torlelor.uconnectmobile.library.MusicServiceManager;
import com.torlelor.uconnectmobile.mediasearch.BrowseContainerFragment;
import com.torlelor.uconnectmobile.settings.MediaPlayerFragment;
import com.torlelor.uconnectmobile.toolbox.SourceSelectionDialog;
import com.torlelor.uconnectmobile.view.FastListView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The media jobs with the car box at the far end of the link: the player of the car's USB source,
 * the source selection, and browsing the car's USB stick.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowCarLink.class)
public class MediaJobsTest {
    private Application app;
    private CarBox car;
    private Activity screen;
    /** While the car plays, app time goes at the car's pace: the app takes 2.3 s without a track time as paused. */
    private boolean carPace;

    @Before
    public void host() throws Exception {
        app = RuntimeEnvironment.getApplication();
        car = CarHost.plugIn(app);
        CarHost.onBoardBefore(app);
    }

    /** Runs the app for tenths of a second of app time, following the screens it opens. */
    private void run(int tenths) throws Exception {
        if (screen == null) {
            screen = Robolectric.buildActivity(SplashScreen.class).setup().get();
        }
        for (int i = 0; i < tenths; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // the link to the car runs in real time: app time may run ahead, not far
            Thread.sleep(carPace ? 100 : 50);
            CarHost.startServices(app);
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null && next.getComponent().getPackageName().equals(app.getPackageName())) {
                screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            }
        }
    }

    private String shown(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Taps the list row that shows the text. */
    private void tapRow(String text) {
        View row = CarHost.withText(screen.getWindow().getDecorView(), text);
        assertTrue(text + " in\n" + texts(screen.getWindow().getDecorView()), row != null);
        ViewParent parent = row.getParent();
        while (!(parent instanceof AbsListView)) {
            row = (View) parent;
            parent = row.getParent();
        }
        AbsListView list = (AbsListView) parent;
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }

    /** The no-music dialog, which must be showing. */
    private Dialog noMusic() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && texts(d.getWindow().getDecorView()).contains(app.getString(R.string.message_no_music))) {
                return d;
            }
        }
        throw new AssertionError("no no-music dialog");
    }

    private boolean showing(Class<?> fragment) {
        for (Fragment f : ((OnBoardActivity) screen).getSupportFragmentManager().getFragments()) {
            if (f.getClass() == fragment && f.isResumed()) {
                return true;
            }
        }
        return false;
    }

    private int carTrackSeconds() {
        byte[] t = car.get("mediaTrackTime");
        return (t[0] * 60 + t[1]) * 60 + t[2];
    }

    private int drawable(int id) {
        return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** On board with the car, the media player chosen from the menu, and USB chosen as source. */
    private void playerOnUsb() throws Exception {
        for (int i = 0; i < 30 && !(screen instanceof OnBoardActivity && DraleLixControl.getInstance().isConnected()); i++) {
            run(10);
        }
        run(50);
        screen.findViewById(R.id.menu_button).performClick();
        run(10);
        screen.findViewById(R.id.media_layout).performClick();
        run(20);
        assertTrue(showing(MediaPlayerFragment.class));
        // the phone's library is empty (its MediaStore columns are blank): the no-music dialog
        noMusic().dismiss();

        // the source button: USB and AUX as the car has them, the phone (the car's source) selected
        screen.findViewById(R.id.menu_first_button).performClick();
        run(5);
        Dialog sources = ShadowDialog.getLatestDialog();
        assertTrue(sources instanceof SourceSelectionDialog && sources.isShowing());
        assertTrue(sources.findViewById(R.id.media_source_usb_icon).isEnabled() && sources.findViewById(R.id.media_source_aux_icon).isEnabled());
        assertTrue(sources.findViewById(R.id.media_source_mobile_icon).isSelected());
        sources.findViewById(R.id.media_source_usb_icon).performClick();
        run(10);
        assertFalse(sources.isShowing());
        assertEquals(6, car.get("audioSource")[1]);
    }

    @Test
    public void thePlayerRunsTheCarsUsbSourceAndBrowsesItsStick() throws Exception {
        playerOnUsb();
        // the car's track: title, artist and length
        assertEquals("Blue Road", shown(R.id.player_track_name));
        assertEquals("The Lanterns", shown(R.id.player_album_name));
        assertEquals("3:34", shown(R.id.player_total_time));

        // play: the car plays, the elapsed time follows the car's (its pushes reach the app in no order, and a
        // track time read after the paused state counts as playing until 2.3 s pass without another one)
        for (int i = 0; i < 50 && MusicServiceManager.getInstance().getPlayer().isPlaying(); i++) {
            run(1);
        }
        carPace = true;
        screen.findViewById(R.id.media_action_control).performClick();
        for (int i = 0; i < 100 && carTrackSeconds() < 2; i++) {
            run(1);
        }
        assertEquals(1, car.get("mediaPlaybackState")[1]);
        for (int i = 0; i < 30 && !shown(R.id.player_elapsed_time).equals(String.format("0:%02d", carTrackSeconds())); i++) {
            run(1);
        }
        assertEquals(String.format("0:%02d", carTrackSeconds()), shown(R.id.player_elapsed_time));

        // seek by the bar: the car goes to the chosen second
        SeekBar bar = screen.findViewById(R.id.player_seek_bar);
        SeekBar.OnSeekBarChangeListener seek = shadowOf(bar).getOnSeekBarChangeListener();
        seek.onStartTrackingTouch(bar);
        bar.setProgress(100);
        seek.onStopTrackingTouch(bar);
        run(5);
        assertTrue(carTrackSeconds() >= 100 && carTrackSeconds() < 103);

        // next, then previous at the start of a track
        screen.findViewById(R.id.media_action_next).performClick();
        run(10);
        assertEquals("Slow River", shown(R.id.player_track_name));
        assertEquals("3:07", shown(R.id.player_total_time));
        screen.findViewById(R.id.media_action_prev).performClick();
        run(10);
        assertEquals("Blue Road", shown(R.id.player_track_name));

        // shuffle and repeat go to the car and come back on the buttons
        screen.findViewById(R.id.media_shuffle).performClick();
        screen.findViewById(R.id.media_repeat).performClick();
        run(10);
        assertEquals(1, car.get("mediaTrackShuffle")[1]);
        assertEquals(1, car.get("mediaTrackRepeat")[1]);
        assertTrue(screen.findViewById(R.id.media_shuffle).isSelected());
        assertEquals(R.drawable.media_repeat_once, drawable(R.id.media_repeat));
        screen.findViewById(R.id.media_repeat).performClick();
        run(10);
        assertEquals(0, car.get("mediaTrackRepeat")[1]);
        assertEquals(R.drawable.media_repeat, drawable(R.id.media_repeat));

        // pause: the car pauses, the button offers play
        screen.findViewById(R.id.media_action_control).performClick();
        run(30);
        assertEquals(4, car.get("mediaPlaybackState")[1]);
        assertEquals(R.drawable.media_play_button, drawable(R.id.media_action_control));
        carPace = false;

        // the source dialog closes when the car changes the source itself (AUX: no player)
        screen.findViewById(R.id.menu_first_button).performClick();
        run(3);
        Dialog sources = ShadowDialog.getLatestDialog();
        assertTrue(sources.isShowing() && sources.findViewById(R.id.media_source_usb_icon).isSelected());
        car.press("setAudioSource", (byte) 10);
        for (int i = 0; i < 30 && sources.isShowing(); i++) {
            run(1);
        }
        assertFalse(sources.isShowing());
        assertEquals(View.GONE, screen.findViewById(R.id.media_action_holder).getVisibility());
        screen.findViewById(R.id.menu_first_button).performClick();
        run(3);
        ShadowDialog.getLatestDialog().findViewById(R.id.media_source_usb_icon).performClick();
        run(10);

        // browsing the car's USB stick: the browse button needs the phone's library (empty here,
        // see above), so it shows the no-music dialog; the browse screen it opens otherwise
        screen.findViewById(R.id.menu_second_button).performClick();
        run(5);
        noMusic().dismiss();
        ((OnBoardActivity) screen).navigateTo(BrowseContainerFragment.class);
        for (int i = 0; i < 50 && !texts(screen.findViewById(R.id.search_list_sl)).contains("Oceanic"); i++) {
            run(1);
        }
        String artists = texts(screen.findViewById(R.id.search_list_sl));
        assertTrue(artists, artists.contains("Mira Sol\n") && artists.contains("Oceanic\n") && artists.contains("The Lanterns\n"));
        tapRow("Mira Sol");
        for (int i = 0; i < 50 && !texts(screen.findViewById(R.id.search_list_text_sd)).contains("Morning"); i++) {
            run(1);
        }
        // the artist's two tracks, the first one shown
        assertEquals(2, ((FastListView) screen.findViewById(R.id.search_list_text_sd)).getAdapter().getCount());
        tapRow("Morning");
        run(20);
        assertTrue(showing(MediaPlayerFragment.class));
        assertEquals("Morning", shown(R.id.player_track_name));
        assertEquals("Mira Sol", shown(R.id.player_album_name));
        assertEquals(1, car.get("mediaPlaybackState")[1]);

        // by folder (the filter menu's last choice on USB): folders show the folder icon, a
        // folder opens its tracks
        ((OnBoardActivity) screen).navigateTo(BrowseContainerFragment.class);
        run(10);
        screen.findViewById(R.id.menu_first_button).performClick();
        run(3);
        ShadowDialog.getLatestDialog().findViewById(R.id.media_search).performClick();
        for (int i = 0; i < 50 && CarHost.withText(screen.getWindow().getDecorView(), "Night Drive") == null; i++) {
            run(1);
        }
        View folder = (View) CarHost.withText(screen.getWindow().getDecorView(), "Night Drive").getParent();
        ImageView icon = folder.findViewById(R.id.row_icon);
        assertTrue(icon.isShown() && shadowOf(icon.getDrawable()).getCreatedFromResId() == R.drawable.ic_media_search_folder_pressed);
        tapRow("Night Drive");
        for (int i = 0; i < 50 && CarHost.withText(screen.getWindow().getDecorView(), "Slow River") == null; i++) {
            run(1);
        }
        tapRow("Slow River");
        run(20);
        assertTrue(showing(MediaPlayerFragment.class));
        assertEquals("Slow River", shown(R.id.player_track_name));

        // a second search on the USB list before the first ends: its items come once the first is done
        final List<String> loaded = new ArrayList<>();
        ListHelper usb = DraleLixControl.getInstance().getUsbListHelper();
        usb.addListener(new ListListener() {
            public void onCreated(ListHelper list) { }
            public void onItemsLoaded(ListHelper list, ArrayList<ListItem> items, String key) {
                loaded.add(key + " " + items.size());
            }
            public void onItemsUpdated(ListHelper list, ArrayList<ListItem> items, String key) { }
        });
        usb.search("Media|4");
        usb.search("Media|3");
        for (int i = 0; i < 50 && loaded.size() < 2; i++) {
            run(1);
        }
        // each list opens with its own node: 3 genres, 2 playlists
        assertEquals(List.of("Media|4 4", "Media|3 3"), loaded);
    }
}
