/*
 * Shows the screen used while no vehicle connection is active. Four buttons open the car,
 * find-car, settings and eco-driving screens through one shared click handler. Each resume hands
 * over to OnBoardActivity as soon as the device singleton reports a CONNECTED state. On Android 10
 * and later onCreate can also show a background-location dialog. It appears on each creation until
 * its opt-out is saved to AppPreferences when the dialog is dismissed.
 */
package com.torlelor.uconnectmobile;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.torlelor.uconnectmobile.dialogs.BackgroundLocationDialog;
import com.torlelor.uconnectmobile.dquiddevice.DraleLixControl;
import com.torlelor.uconnectmobile.ecodrivewrapper.ECLandingPage;
import com.torlelor.uconnectmobile.support.AppPreferences;
import com.torlelor.uconnectmobile.support.TextFormatter;

import dralelix.sdk.core.events.ConnectionStatus;

public class OffBoardActivity extends AppCompatActivity implements View.OnClickListener {


    @Override
    public void onBackPressed() {
        // isTaskRoot() is true when no other activity of this task sits below, so going back would
        // close the task. OnBoardActivity is started first so the app stays open, and this
        // activity still finishes through super.
        if( isTaskRoot()) {
            // when this is the last activity, open the onboard screen
            startActivity(new Intent(this, OnBoardActivity.class));
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // All four buttons share this listener and are told apart by view id. Ids without a case
        // are ignored, so a new button needs both a case here and a listener in onCreate.
        int id = v.getId();
        Intent intent = null;
        switch (id) {
            case R.id.but_mycar:
                intent = new Intent(this, MyCarActivity.class);
                startActivity(intent);
                break;
            case R.id.but_search_car:
                intent = new Intent(this, FindMyCarActivity.class);
                startActivity(intent);
                break;
            case R.id.but_settings:
                intent = new Intent(this, SettingsActivity.class);
                startActivity(intent);
                break;
            case R.id.but_ecodrive:
                intent = new Intent(getApplicationContext(), ECLandingPage.class);
                startActivity(intent);
                break;

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_off_board);

        final TextView labelTextView = (TextView) findViewById(R.id.find_my_car_label);
        final String labelText = getString(R.string.title_activity_find_my_car);
        // The label shows the find-my-car title after TextFormatter processing rather than the raw
        // string resource.
        labelTextView.setText(TextFormatter.format(labelText));

        // Each of these ids must have a matching case in onClick, or the tap does nothing.
        findViewById(R.id.but_mycar).setOnClickListener(this);
        findViewById(R.id.but_ecodrive).setOnClickListener(this);
        findViewById(R.id.but_search_car).setOnClickListener(this);
        findViewById(R.id.but_settings).setOnClickListener(this);

        // Only show B.G. location dialog on android api > 28 (Q and later) when the permission is missing
        if((Build.VERSION.SDK_INT >= 29) &&
                (ContextCompat.checkSelfPermission(getApplicationContext(),
                        Manifest.permission.ACCESS_BACKGROUND_LOCATION) !=
                        PackageManager.PERMISSION_GRANTED) &&

                !AppPreferences.isDoNotShowBackgroundLoc()) {

            //display the dialog
            BackgroundLocationDialog dialog = new BackgroundLocationDialog(this);
            // The dismiss listener is attached after show() and reads the opt-out state on every
            // dismissal. A user who leaves it unticked sees the dialog again on the next onCreate.
            dialog.show();
            //now store the option to hide the background location dialog.
            final BackgroundLocationDialog finalDialog = dialog;
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    AppPreferences.setDoNotShowBackgroundLoc(finalDialog.isDoNotShowChecked());
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // if we are already connected go to onboard activity
        if (DraleLixControl.getInstance().getDralelixDevice().connectionStatus().getState() == ConnectionStatus.ConnectionState.CONNECTED) {
            Intent intent = new Intent(this, OnBoardActivity.class);
            // CLEAR_TOP with SINGLE_TOP reuses an OnBoardActivity already in the stack and removes
            // the screens above it, instead of stacking a new copy. The check runs on every
            // resume, including returns from the child screens.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }
    }

}
