/*
 * Ties the dialog's event listeners to its started lifetime: onStart registers for AudioSource and
 * EVENT_CONNECTION on the shared device, and onStop removes both. Each event handler posts its
 * work to a main-looper handler before it touches the dialog, and subclasses react to source
 * changes by overriding onAudioSourceChanged.
 */
package com.torlelor.uconnectmobile.toolbox;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.torlelor.dquidmiddleware.utils.ByteUtils;
import com.torlelor.uconnectmobile.dquiddevice.DraleLixControl;

import dralelix.sdk.core.events.ConnectionStatus;
import dralelix.sdk.core.events.ConnectionStatus.ConnectionState;
import dralelix.sdk.core.events.DralelixPayload;
import dralelix.sdk.core.events.Event;
import dralelix.sdk.core.events.EventListener;

/**
 * Base of the app's dialogs. While it is shown it follows the car: each AudioSource event is
 * passed to onAudioSourceChanged, and with setDismissOnConnected(true) the dialog closes when the
 * car connects. Both run on the main thread.
 */
public class BaseDialog extends Dialog {

    protected Context context;
    private boolean dismissOnConnected;
    /**
     * Bound to the main looper whichever thread builds the dialog, so every posted Runnable runs
     * on the UI thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final EventListener<DralelixPayload> audioSourceListener = new EventListener<DralelixPayload>() {
        @Override
        public void onEvent(Event<DralelixPayload> event) {
            // The source is decoded from the payload bytes before posting, so the Runnable
            // captures only the int.
            final int source = ByteUtils.twoByteArrToInt(event.getPayload().getBytes());
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    onAudioSourceChanged(source);
                }
            });
        }
    };

    private final EventListener<ConnectionStatus> connectionListener = new EventListener<ConnectionStatus>() {
        @Override
        public void onEvent(Event<ConnectionStatus> event) {
            // Only the CONNECTED state leads to a post; every other state is ignored.
            if (event.getPayload().getState() == ConnectionState.CONNECTED) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Both flags are read when the post runs, not when the event arrives, so a
                        // dialog already dismissed, or switched off in between, is left alone.
                        if (dismissOnConnected && isShowing()) {
                            dismiss();
                        }
                    }
                });
            }
        }
    };

    public BaseDialog(Context context) {
        super(context);
        this.context = context;
    }

    public BaseDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    /**
     * May be changed at any time; the value read when a connection post runs is the one that
     * counts.
     */
    public void setDismissOnConnected(boolean dismissOnConnected) {
        this.dismissOnConnected = dismissOnConnected;
    }

    /**
     * Called with the new audio source of the car while the dialog is shown; does nothing here.
     */
    protected void onAudioSourceChanged(int source) {
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered on every start; the matching removal in onStop keeps the listeners from
        // outliving the started dialog.
        DraleLixControl.getInstance().getDralelixDevice().registerListener("AudioSource", audioSourceListener);
        DraleLixControl.getInstance().getDralelixDevice().registerListener("EVENT_CONNECTION", connectionListener);
    }

    @Override
    protected void onStop() {
        // Removed before super.onStop so no new posts are made after stopping; posts already
        // queued on the handler still run.
        DraleLixControl.getInstance().getDralelixDevice().removeListener("AudioSource", audioSourceListener);
        DraleLixControl.getInstance().getDralelixDevice().removeListener("EVENT_CONNECTION", connectionListener);
        super.onStop();
    }
}
