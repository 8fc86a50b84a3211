/*
 * Shows a single-button dialog that closes itself in two cases: the audio source reported by
 * DraleLixControl no longer matches the one read in onCreate, or a vehicle-speed signal arrives
 * while DisplayGate.isSafeToDisplay() returns true. Both listeners are registered in the show
 * callback and removed in the dismiss callback, so they are attached only while the dialog is on
 * screen. Each callback posts its work to the main looper, so isShowing and dismiss run on the UI
 * thread and not on the thread that delivers the event.
 */
package com.torlelor.uconnectmobile.toolbox;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.torlelor.dquidmiddleware.utils.Constants;
import com.torlelor.uconnectmobile.dquiddevice.DraleLixControl;
import com.torlelor.uconnectmobile.dquiddevice.listeners.SignalListener;

import java.util.Arrays;
import java.util.List;

import dralelix.sdk.core.events.DralelixPayload;
import dralelix.sdk.core.events.Event;
import dralelix.sdk.core.events.EventListener;

public class AudioSourceDialog extends AppDialogs.SingleButtonDialog
{
    /**
     * These are the ids returned from getSignalIds, so the device listener is subscribed to
     * vehicle speed alone.
     */
    private static final List<Integer> SUPPORTED_EVENT_IDS = Arrays.asList(new Integer[]{Constants.CANSignal.VehicleSpeed});

    /**
     * Stays -1 until onCreate stores the source current at that moment, and is the baseline every
     * AudioSource event is compared against.
     */
    private int initialSource = -1;
    private EventListener<DralelixPayload> sourceListener = new EventListener<DralelixPayload>()
    {
        @Override
        public void onEvent(Event<DralelixPayload> dralelixPayloadEvent)
        {
            // Events with any other name are ignored, and the name is compared without regard to
            // case.
            if(dralelixPayloadEvent != null && dralelixPayloadEvent.getName().equalsIgnoreCase("AudioSource"))
            {
                new Handler(Looper.getMainLooper()).post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // The current source is re-read from the singleton, not from the event
                        // payload, and the dialog closes only if it differs, e.g. baseline 2 and
                        // now 3; an event that reports the same source leaves it open.
                        if(initialSource != DraleLixControl.getInstance().getAudioSource())
                        {
                            // Several posted runnables can be queued before the first one runs, so
                            // only the first one to find the dialog still showing dismisses it.
                            if(isShowing())
                                dismiss();
                        }
                    }
                });
            }
        }
    };

    private SignalListener deviceListener = new SignalListener()
    {
        @Override
        public List<Integer> getSignalIds()
        {
            return SUPPORTED_EVENT_IDS;
        }

        @Override
        public void onSignalValue(int signalId, float value)
        {
            // The signal value is not examined; the dialog is dismissed on any speed update that
            // arrives while the gate returns true.
            if(DisplayGate.isSafeToDisplay())
            {
                new Handler(Looper.getMainLooper()).post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if(isShowing())
                            dismiss();
                    }
                });
            }
        }
    };

    public AudioSourceDialog(Context context, boolean cancelable)
    {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The baseline is taken at creation, before the dialog is shown, so a source change made
        // between create and show still closes it on the next event.
        this.initialSource = DraleLixControl.getInstance().getAudioSource();

        setOnShowListener(new OnShowListener()
        {
            @Override
            public void onShow(DialogInterface dialog)
            {
                // Registering on show pairs each registration with the removal in onDismiss, so a
                // dialog that is created but never shown registers nothing.
                DraleLixControl.getInstance().addListener(deviceListener);
                // this listener registration is to know when the audio source is changed and this dialog
                // should be removed
                DraleLixControl.getInstance().getDralelixDevice().registerListener("AudioSource", sourceListener);
            }
        });

        setOnDismissListener(new OnDismissListener()
        {
            @Override
            public void onDismiss(DialogInterface dialog)
            {
                // The same listener instances that were added on show are removed here, which
                // detaches both callbacks from the singleton and from the device.
                DraleLixControl.getInstance().removeListener(deviceListener);
                DraleLixControl.getInstance().getDralelixDevice().removeListener("AudioSource", sourceListener);
            }
        });
    }

    public AudioSourceDialog(Context context, int titleResId, int messageResId)
    {
        super(context, titleResId, messageResId);
    }

}
