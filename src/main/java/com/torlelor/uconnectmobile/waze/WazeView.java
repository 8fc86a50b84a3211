/*
 * Navigation card that shows either an offline layout (icon, plus a download prompt when the app
 * is missing) or an online layout with the turn icon, exit, distance and ETA. When its views are
 * bound it registers itself as the manager's single listener and replays cached guidance, so a
 * recreated card shows an ongoing route at once. Live updates switch the card online. A NONE
 * instruction clears the texts and schedules a return to offline five seconds later, which any
 * update in between cancels. A tap either offers to launch navigation or leads to the store.
 */
package com.torlelor.uconnectmobile.waze;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.torlelor.dquidmiddleware.utils.Constants;
import com.torlelor.uconnectmobile.R;
import com.torlelor.uconnectmobile.dquiddevice.DraleLixControl;
import com.torlelor.uconnectmobile.toolbox.AppDialogs;
import com.torlelor.uconnectmobile.toolbox.DisplayGate;
import com.torlelor.uconnectmobile.toolbox.TimeUtils;
import com.torlelor.uconnectmobile.view.FontTextView;

import sdk.navigation.waze.WazeClient;

public class WazeView extends ConstraintLayout implements View.OnClickListener, WazeListener {
    private ConstraintLayout offlineLayout;
    private ConstraintLayout onlineLayout;

    private LinearLayout offlineLinearLayout;
    private LinearLayout downloadLayout;
    private ImageView wazeIcon;
    private FontTextView etaText;
    private ImageView directionIcon;
    private FontTextView directionExitText;
    private FontTextView distanceText;
    /**
     * Stored by the side callback and read when the next instruction icon is chosen, so a side
     * change shows from the following instruction on.
     */
    private boolean directionOnLeft;
    /**
     * Must be set through setActivity before a tap while the app is installed, because it is
     * passed to the launch dialog.
     */
    private Activity activity;

    /**
     * Created on the first NONE instruction. Posted runnables carry message code 0, so
     * removeMessages(0) in setViewsVisibility cancels a pending delayed hide.
     */
    private Handler handler;

    public WazeView(Context context) {
        super(context);
        inflateLayout();
    }

    public WazeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout();
    }

    public WazeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateLayout();
    }

    protected void inflateLayout() {
        // Inflates into this view itself, so bindViews finds the children directly.
        ViewGroup.inflate(getContext(), R.layout.layout_waze_view, this);
        bindViews();
    }

    protected void bindViews() {
        downloadLayout = (LinearLayout) findViewById(R.id.waze_download);
        offlineLayout = (ConstraintLayout) findViewById(R.id.waze_offline);
        offlineLinearLayout = (LinearLayout) findViewById(R.id.waze_offline_linear);
        etaText = (FontTextView) findViewById(R.id.waze_eta_text);
        directionIcon = (ImageView) findViewById(R.id.waze_direction_icon);
        directionExitText = (FontTextView) findViewById(R.id.waze_direction_exit);
        distanceText = (FontTextView) findViewById(R.id.waze_distance_text);
        onlineLayout = (ConstraintLayout) findViewById(R.id.waze_online);
        wazeIcon = (ImageView) findViewById(R.id.waze_icon);
        // This replaces any view registered before, because the manager keeps only one listener.
        WazeManager.getInstance().setListener(this);
        findViewById(R.id.waze_root).setOnClickListener(this);
        refreshState();
    }

    private void refreshState() {
        // Replays cached values through the same callbacks that live updates use; with no
        // guidance, only the visibility is set.
        boolean guidanceActive = WazeManager.getInstance().hasGuidance();
        if (guidanceActive) {
            onInstructionChanged(WazeManager.getInstance().getInstruction());
            onEtaChanged(WazeManager.getInstance().getEta());
            onDistanceChanged(WazeManager.getInstance().getDistance());
            onInstructionExitChanged(WazeManager.getInstance().getInstructionExit());
        }
        updateVisibility(guidanceActive);
    }

    @Override
    public void onClick(View v) {
        // Installed: ask how to launch. Not installed: open the store only when DisplayGate allows
        // it, otherwise show the password dialog.
        if (WazeManager.getInstance().isInstalled()) {

            showLaunchDialog(activity);

        } else {
            if (DisplayGate.isSafeToDisplay()) {
                WazeManager.getInstance().openWazeInStore();
            } else {
                AppDialogs.showPasswordDialog(getContext(), true, null);
            }
        }
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Becoming visible re-reads the manager, since updates may have been missed or replaced by
        // another listener.
        if (visibility == VISIBLE) {
            refreshState();
        }
    }

    @Override
    public void onDirectionSideChanged(boolean directionOnLeft) {
        updateVisibility(true);
        this.directionOnLeft = directionOnLeft;
    }

    private void updateVisibility(boolean hasGuidance) {
        setViewsVisibility(hasGuidance);
    }

    private void setViewsVisibility(boolean hasGuidance) {
        // Any visibility change cancels a pending delayed switch to offline.
        if (handler != null) {
            handler.removeMessages(0);
        }
        offlineLayout.setVisibility(hasGuidance ? INVISIBLE : VISIBLE);
        offlineLinearLayout.setVisibility(hasGuidance ? INVISIBLE : VISIBLE);
        wazeIcon.setVisibility(hasGuidance ? INVISIBLE : VISIBLE);
        // The download prompt depends only on installation, not on guidance.
        downloadLayout.setVisibility(WazeManager.getInstance().isInstalled() ? GONE : VISIBLE);
        onlineLayout.setVisibility(hasGuidance ? VISIBLE : INVISIBLE);
    }

    @Override
    public void onInstructionChanged(int instruction) {
        // NONE clears the texts at once but keeps the online layout for 5000 ms before switching
        // to offline; any update in that time cancels the switch.
        if (instruction == WazeClient.Instruction.NAV_INSTR_NONE.ordinal()) {
            distanceText.setText("");
            etaText.setText("");
            directionExitText.setText("");
            if (handler == null) {
                handler = new Handler();
            }
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateVisibility(false);
                }
            }, 5000);
        } else {
            updateVisibility(true);
            // The icon depends on both the instruction code and the last reported side.
            directionIcon.setImageResource(WazeInstructionIcons.getIconResource(instruction, directionOnLeft));
            // The exit text is shown only for roundabout instructions.
            if (WazeInstructionIcons.isRoundaboutInstruction(instruction)) {
                directionExitText.setVisibility(VISIBLE);
            } else {
                directionExitText.setVisibility(GONE);
            }
        }
    }

    @Override
    public void onConnectionChanged(boolean connected) {
        // Only a disconnect changes the card; after a connect, the online layout waits for
        // guidance updates.
        if (!connected) {
            updateVisibility(false);
        }
    }

    @Override
    public void onDistanceChanged(String distance) {
        updateVisibility(true);
        distanceText.setText(distance);
    }

    @Override
    public void onInstructionExitChanged(String instruction_Exit) {
        updateVisibility(true);
        directionExitText.setText(instruction_Exit);
    }

    @Override
    public void onEtaChanged(String eta) {
        updateVisibility(true);
        // The ETA text is formatted for display by TimeUtils.
        etaText.setText(TimeUtils.formatDuration(eta));
    }

    /**
     * Both choices start navigation through the manager on the main looper; the second first
     * switches the device audio source to A2DP.
     */
    public static void showLaunchDialog(final Activity activity) {
        final Runnable launch = new Runnable() {
            @Override
            public void run() {
                WazeManager.getInstance().startNavigation(activity);
            }
        };

        final Handler handler = new Handler(Looper.getMainLooper());
        AppDialogs.showTwoChoiceDialog(activity, "", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handler.post(launch);
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DraleLixControl.getInstance().setAudioSource(Constants.AudioSource.A2DP, null);
                handler.post(launch);
            }
        }).show();
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }
}
