/*
 * Start screen that chooses between the on-board and off-board areas. While the activity is
 * resumed, it listens for connection events from DraleLixControl's device. If the device is
 * already connected, or a CONNECTED event arrives, OnBoardActivity is launched after 200 ms;
 * otherwise the home buttons fade in after 200 ms. The static homeHidden flag carries across
 * instances: onPause sets it, onDestroy clears it, and onCreate reads it to decide between showing
 * the home at once and keeping it hidden until the fade.
 */
package com.torlelor.uconnectmobile;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;

import dralelix.sdk.core.events.Event;
import dralelix.sdk.core.events.EventListener;
import dralelix.sdk.core.events.ConnectionStatus;
import com.torlelor.uconnectmobile.dquiddevice.DraleLixControl;
import com.torlelor.uconnectmobile.library.MusicServiceManager;
import com.torlelor.uconnectmobile.support.AppLogger;

public class MainActivity extends AppCompatActivity implements View.OnClickListener
{
    private View contentLayout;
    private ImageButton onBoardButton;
    private ImageButton offBoardButton;
    /**
     * Static, so the value survives recreation of the activity; it is true after an onPause and
     * false after onDestroy.
     */
    private static boolean homeHidden;
    /**
     * These handlers and tasks are recreated in each onResume and are null before the first one.
     */
    private Handler handler;
    private Runnable handlerTask;
    private Handler onBoardHandler;
    private Runnable onBoardTask;
    /**
     * Built in the constructor so the field can be final; the same instance is registered in
     * onResume and removed in onPause.
     */
    private final EventListener<ConnectionStatus> connectionListener;

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.button_on_board:
            {
                Intent intent = new Intent(getApplicationContext(),OnBoardActivity.class);
                // CLEAR_TOP with SINGLE_TOP brings an existing instance forward and closes the
                // activities above it, instead of stacking a new one.
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);

                break;
            }
            case R.id.button_off_board:
            {
                Intent intent = new Intent(getApplicationContext(),OffBoardActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;
            }

        }
    }

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Called for its side effect of creating the shared instance before the layout loads.
        DraleLixControl.getInstance();//init the main DraleLix object
        MusicServiceManager.getInstance();
        AppLogger.logDebug("MainActivity", "setContentView");
        setContentView(R.layout.fragment_start_screen);

        contentLayout = findViewById(R.id.start_screen_content_layout);
        onBoardButton = (ImageButton) findViewById(R.id.button_on_board);
        offBoardButton = (ImageButton) findViewById(R.id.button_off_board);

        //Make sure we hide main home buttons if we need to
        if (homeHidden) {
            // The activity has been paused before, so the home is shown instantly unless a device
            // is connected; in that case it is left as inflated, because onResume will open
            // OnBoardActivity.
            if (!DraleLixControl.getInstance().isConnected()) {
                AppLogger.logDebug("MainActivity", "2 - showing home");
                setHomeVisible(true,true);
            }
        } else {
            AppLogger.logDebug("MainActivity", "1 - hiding home immediately");
            // First start: the home is hidden with its buttons disabled so that onResume can fade
            // it in.
            setHomeVisible(false, false);
        }

        onBoardButton.setOnClickListener(this);
        offBoardButton.setOnClickListener(this);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        AppLogger.logDebug("MainActivity", "onDestroy");
        homeHidden = false;
    }

    @Override
    protected void onPause() {
        AppLogger.logDebug("MainActivity", "onPause");
        super.onPause();
        if (handler != null) {
            // Cancels a pending fade or launch so neither runs after the activity leaves the
            // foreground.
            handler.removeCallbacks(handlerTask);
        }

        if (onBoardHandler != null) {
            onBoardHandler.removeCallbacks(onBoardTask);
        }
        homeHidden = true;
        // Removing the listener here matches its registration in onResume, so it does not run
        // while the activity is paused.
        DraleLixControl.getInstance().getDralelixDevice().removeListener("EVENT_CONNECTION", connectionListener);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        AppLogger.logDebug("MainActivity", "onResume");

        //Show our home screen after a short delay
        handler = new Handler();
        handlerTask = new Runnable()
        {
            @Override
            public void run() {
                AppLogger.logDebug("MainActivity", " 3 - show Home");
                setHomeVisible(true, false);
            }

        };

        //Launch the onBoardActivity directly if appropriate.
        onBoardHandler = new Handler();
        onBoardTask = new Runnable()
        {
            @Override
            public void run() {
                // Launches only if the app is still in the foreground and this activity is the
                // current one, so a delayed run after the user has moved elsewhere does nothing.
                if (UConnectApp.isAppInForeground && UConnectApp.currentActivity != null && UConnectApp.currentActivity.getClass().equals(MainActivity.class)) {
                    AppLogger.logDebug("MainActivity", "4 - launching OnBoardActivity");
                    Intent intent = new Intent(MainActivity.this, OnBoardActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                }
            }
        };

        // A connected device skips the home and goes straight to OnBoard; otherwise the home fades
        // in. Only one of the two tasks is posted.
        if (DraleLixControl.getInstance().isConnected()) {
            AppLogger.logDebug("MainActivity", "4 - scheduling OnBoardActivity Runnable");
            onBoardHandler.postDelayed(onBoardTask,200);
        } else {
            AppLogger.logDebug("MainActivity", "4 - scheduling showMainContent Runnable");
            handler.postDelayed(handlerTask, 200);
        }
        // Registered after both handlers exist, because the listener uses them.
        DraleLixControl.getInstance().getDralelixDevice().registerListener("EVENT_CONNECTION", connectionListener);
    }

    public MainActivity() {
        connectionListener = new EventListener<ConnectionStatus>() {
            @Override
            public void onEvent(Event<ConnectionStatus> event) {
                // The same event reports every state; only an established connection opens OnBoard.
                if (event.getPayload().getState() != ConnectionStatus.ConnectionState.CONNECTED) {
                    return;
                }
                AppLogger.logDebug("MainActivity", "received dralelix connected event. Scheduling onBoard.");
                // Cancels any pending run of either task, so repeated events lead to a single
                // launch 200 ms after the latest one.
                onBoardHandler.removeCallbacks(onBoardTask);
                handler.removeCallbacks(handlerTask);
                onBoardHandler.postDelayed(onBoardTask,200);
            }
        };
    }

    private void setHomeVisible(boolean visible, boolean instant)
    {
        if (visible)
        {
            // The non-instant path fades in over 100 ms, while the buttons below are enabled at
            // once, before the fade ends.
            if (instant)
                contentLayout.setAlpha(1f);
            else
                contentLayout.animate().alpha(1f).setDuration(100).start();
        }
        else
        {
            contentLayout.setAlpha(0f);
        }
        // The buttons follow visibility, so hidden buttons cannot be tapped.
        onBoardButton.setEnabled(visible);
        offBoardButton.setEnabled(visible);
    }
}
