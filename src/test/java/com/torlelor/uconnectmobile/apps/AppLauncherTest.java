/*
 * Tests the on-board menu's app rows through the shared OnBoardApp helper, which is created once
 * per test and kept in a field every helper method reads. openMenu taps the menu button and
 * optionally one menu entry, waiting each time until the fragment is resumed. row finds an app's
 * row by its package-name tag, and tap clicks it, presses the prompt's answer and returns the
 * single intent that left the app. The shortcut checks at the end only pass after the earlier
 * taps, because the shortcuts show the apps opened last.
 */
package com.torlelor.uconnectmobile.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

import com.torlelor.uconnectmobile.R;
import com.torlelor.uconnectmobile.car.CarHost;
import com.torlelor.uconnectmobile.car.ShadowCarLink;
import com.torlelor.uconnectmobile.settings.MapAppsFragment;
import com.torlelor.uconnectmobile.settings.MediaAppsFragment;
import com.torlelor.uconnectmobile.settings.MenuFragment;
import com.torlelor.uconnectmobile.transfer.OnBoardApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app launcher of the on-board menu: an installed map or music app opens after the prompt (it
 * runs in portrait: the prompt says so) and becomes the menu's shortcut; a missing one offers its
 * store page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowCarLink.class, qualifiers = "land")
public class AppLauncherTest {
    /**
     * Set by the test before any helper runs, since every helper reads it.
     */
    private OnBoardApp app;

    private void openMenu(int item, Class<? extends Fragment> screen) throws Exception {
        app.click(app.screen.findViewById(R.id.menu_button));
        app.expect("menu", () -> app.fragment(MenuFragment.class).isResumed());
        // Item 0 opens only the menu itself; screen is not used then and may be null.
        if (item != 0) {
            app.click(app.view(MenuFragment.class, item));
            app.expect(screen.getSimpleName(), () -> app.fragment(screen).isResumed());
        }
    }

    /** Taps an app's row and answers the prompt; the intent that leaves the app. */
    private Intent tap(View row, int answer) throws Exception {
        // Cleared so that only the intent from this tap is counted by the size check below.
        app.outside.clear();
        app.click(row);
        // The answer button is found by its exact text, which is the answer's string in upper
        // case, under the latest dialog's window.
        app.click(CarHost.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), app.app.getString(answer).toUpperCase()));
        // Exactly one intent must leave the app: either the app's launch or its store page, never
        // both.
        assertEquals(1, app.outside.size());
        return app.outside.get(0);
    }

    private View row(Class<? extends Fragment> screen, String packageName) {
        // Rows are tagged with their package name, and the clickable part of a row is its button
        // holder.
        return app.fragment(screen).getView().findViewWithTag(packageName).findViewById(R.id.button_holder);
    }

    @Test
    public void installedAppsOpenAndMissingOnesOfferTheirStorePage() throws Exception {
        app = new OnBoardApp();
        // install returns the component that the launch intent is expected to target.
        ComponentName spotify = app.install("com.spotify.music");
        ComponentName maps = app.install("com.google.android.apps.maps");
        app.home();

        openMenu(R.id.media_apps_layout, MediaAppsFragment.class);
        assertEquals(spotify, tap(row(MediaAppsFragment.class, "com.spotify.music"), R.string.message_ok).getComponent());
        // Deezer is not installed, so its prompt answers with download and the intent opens its
        // store page.
        Intent store = tap(row(MediaAppsFragment.class, "deezer.android.app"), R.string.download);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=deezer.android.app", store.getDataString());

        openMenu(R.id.maps_apps_layout, MapAppsFragment.class);
        assertEquals(maps, tap(row(MapAppsFragment.class, "com.google.android.apps.maps"), R.string.message_ok).getComponent());
        assertEquals("market://details?id=net.osmand", tap(row(MapAppsFragment.class, "net.osmand"), R.string.download).getDataString());

        // the menu's shortcuts open the apps used last
        openMenu(0, null);
        assertTrue(app.screen.findViewById(R.id.recent_media_layout).isShown());
        assertEquals(spotify, tap(app.screen.findViewById(R.id.recent_media_layout), R.string.message_ok).getComponent());
        assertEquals(maps, tap(app.screen.findViewById(R.id.recent_maps_layout), R.string.message_ok).getComponent());
    }
}
