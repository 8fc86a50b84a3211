/*
 * Drives OffBoardActivity through Robolectric in two ways. Each home tile is clicked, and the
 * started intent is checked and opened as the expected activity. The background-location dialog is
 * shown at launch until its don't-show-again box is ticked. The open helper clicks, reads the next
 * started activity from the shadow, builds that activity from the intent and idles the main
 * looper, while findCheckBox walks the dialog's view tree. The second test relies on
 * AppPreferences keeping the ticked choice across launches.
 */
package com.torlelor.uconnectmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.torlelor.uconnectmobile.carservice.CarInfoFragment;
import com.torlelor.uconnectmobile.carservice.SettingsListFragment;
import com.torlelor.uconnectmobile.dialogs.BackgroundLocationDialog;
import com.torlelor.uconnectmobile.ecodrivewrapper.ECLandingPage;
import com.torlelor.uconnectmobile.support.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class OffBoardActivityTest {

    @Test
    public void eachTileOpensItsScreen() {
        // With all three location permissions granted, no dialog is shown at launch, as the null
        // check below confirms.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_BACKGROUND_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        OffBoardActivity offBoard = Robolectric.buildActivity(OffBoardActivity.class).setup().get();
        assertNull(ShadowDialog.getLatestDialog());

        // For the car and settings screens, the fragment placed in their content frame after setup
        // is also checked.
        FragmentActivity myCar = (FragmentActivity) open(offBoard, R.id.but_mycar, MyCarActivity.class);
        assertTrue(myCar.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof CarInfoFragment);
        open(offBoard, R.id.but_search_car, FindMyCarActivity.class);
        FragmentActivity settings = (FragmentActivity) open(offBoard, R.id.but_settings, SettingsActivity.class);
        assertTrue(settings.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof SettingsListFragment);
        open(offBoard, R.id.but_ecodrive, ECLandingPage.class);
    }

    @Test
    public void backgroundLocationPromptStaysAwayOnceDontShowAgainIsTicked() {
        Robolectric.buildActivity(OffBoardActivity.class).setup();
        // No permissions are granted here, so the launch shows the background-location dialog;
        // dismissing it unticked leaves the preference false.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof BackgroundLocationDialog);
        dialog.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(AppPreferences.isDoNotShowBackgroundLoc());

        Robolectric.buildActivity(OffBoardActivity.class).setup();
        dialog = ShadowDialog.getLatestDialog();
        // The first CheckBox found in the dialog's view tree is ticked before dismissing, and
        // idling the looper lets the choice be saved.
        findCheckBox(dialog.getWindow().getDecorView()).performClick();
        dialog.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AppPreferences.isDoNotShowBackgroundLoc());

        // Reset so that getLatestDialog reports only dialogs from the next launch; null there
        // shows the prompt is skipped.
        ShadowDialog.reset();
        Robolectric.buildActivity(OffBoardActivity.class).setup();
        assertNull(ShadowDialog.getLatestDialog());
    }

    /**
     * Depth-first search that returns the first CheckBox met, or null when the subtree has none.
     */
    private static CheckBox findCheckBox(View view) {
        if (view instanceof CheckBox) {
            return (CheckBox) view;
        }
        // For a view that is not a ViewGroup, the instanceof check fails and the loop ends at
        // once.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            CheckBox box = findCheckBox(((ViewGroup) view).getChildAt(i));
            if (box != null) {
                return box;
            }
        }
        return null;
    }

    private static Activity open(Activity from, int tile, Class<? extends Activity> expected) {
        from.findViewById(tile).performClick();
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        // Built from the captured intent so that its extras reach the opened activity.
        Activity opened = Robolectric.buildActivity(expected, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(opened.getWindow().getDecorView());
        // Not finishing shows the screen did not close itself during setup.
        assertFalse(opened.isFinishing());
        return opened;
    }
}
