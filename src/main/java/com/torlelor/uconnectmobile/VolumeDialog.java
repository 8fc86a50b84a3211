/*
 * Shows a volume dialog that mirrors the level reported through DraleLixControl and sends volume
 * up and down commands from two touch buttons. show reads the cached level, asks for a fresh one
 * and listens for AudioVolume events; dismiss stops listening. Holding a button sends one step at
 * once, then repeats every 200 ms after a 600 ms delay until the button is released. An
 * AutoHideTimer closes the dialog 2 s after the last reported change or touch release.
 */
package com.torlelor.uconnectmobile;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import dralelix.sdk.core.events.DralelixPayload;
import dralelix.sdk.core.events.Event;
import dralelix.sdk.core.events.EventListener;

import com.torlelor.dquidmiddleware.utils.ByteUtils;
import com.torlelor.uconnectmobile.dquiddevice.DraleLixControl;
import com.torlelor.uconnectmobile.toolbox.BaseDialog;

public class VolumeDialog extends BaseDialog implements View.OnTouchListener {


    private TextView levelText;
    /**
     * Created with the looper of the thread that constructs the dialog; it runs the repeat
     * runnables.
     */
    private Handler handler = new Handler();
    /**
     * Last known level, set from getAudioVolume in onCreate and show and from AudioVolume events
     * but not by button presses, so the limits in onTouch compare against the last reported value.
     */
    private int volume;
    private ProgressBar progressBar;
    private AutoHideTimer autoHideTimer;


    /**
     * Used only for its finish, since onTick is empty; each cancel and start pair restarts the
     * full countdown.
     */
    private class AutoHideTimer extends CountDownTimer {

        public AutoHideTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }
        @Override
        public void onTick(final long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            if (isShowing()) {
                dismiss();
            }
        }
    }

    /**
     * Sends one step and posts itself again, so once started it fires every 200 ms until onTouch
     * or onStop removes it.
     */
    private Runnable volumeUpRepeater = new Runnable() {
        public void run() {
            DraleLixControl.getInstance().volumeUp(null);
            handler.postDelayed(this, 200);
        }
    };

    private Runnable volumeDownRepeater = new Runnable() {
        public void run() {
            DraleLixControl.getInstance().volumeDown(null);
            handler.postDelayed(this, 200);
        }
    };

    private EventListener<DralelixPayload> volumeListener = new EventListener<DralelixPayload>() {
        @Override
        public void onEvent(final Event<DralelixPayload> event) {
            // Events with any other name are ignored.
            if (event != null && event.getName().equalsIgnoreCase("AudioVolume")) {
                // Posted to the main looper so that volume, the views and the timer are only
                // touched on the main thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        volume = ByteUtils.twoByteArrToInt(event.getValue().getBytes());
                        onVolumeChanged(volume);
                        // Each report restarts the auto-hide countdown, keeping the dialog open
                        // while the volume keeps changing.
                        autoHideTimer.cancel();
                        autoHideTimer.start();
                    }
                });

            }
        }
    };

    public VolumeDialog( Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // The listener is removed so a dismissed dialog gets no more volume events; show registers
        // it again.
        DraleLixControl.getInstance().getDralelixDevice().removeListener("AudioVolume", volumeListener);
        autoHideTimer.cancel();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_volume);
        levelText = (TextView) findViewById(R.id.volume_level_tv);
        volume = DraleLixControl.getInstance().getAudioVolume();
        progressBar = (ProgressBar) findViewById(R.id.progreess_volume);
        // 40 is the top of the scale and matches the upper limit checked in onTouch.
        progressBar.setMax(40);
        // The dialog hides 2000 ms after a start; the 1000 ms tick interval has no effect because
        // onTick is empty.
        autoHideTimer = new AutoHideTimer(2000, 1000);
        bindButtons();

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops any repeat still running, for example when the dialog stops while a button is
        // held.
        handler.removeCallbacks(volumeDownRepeater);
        handler.removeCallbacks(volumeUpRepeater);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // On press, both repeaters are cleared so only one can run, the timer is paused while the
        // button is held, one step is sent at once, and repeating starts 600 ms later.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            switch (v.getId()) {
                case R.id.vol_decrease:
                    // No step is sent when the last reported volume is already 0.
                    if (volume > 0) {
                        handler.removeCallbacks(volumeDownRepeater);
                        handler.removeCallbacks(volumeUpRepeater);
                        autoHideTimer.cancel();
                        DraleLixControl.getInstance().volumeDown(null);
                        handler.postDelayed(volumeDownRepeater, 600);
                        updateDisplay(volume);
                    }
                    break;
                case R.id.vol_increase:
                    if (volume < 40) {
                        handler.removeCallbacks(volumeDownRepeater);
                        handler.removeCallbacks(volumeUpRepeater);
                        autoHideTimer.cancel();
                        DraleLixControl.getInstance().volumeUp(null);
                        handler.postDelayed(volumeUpRepeater, 600);
                        updateDisplay(volume);
                    }
                    break;
            }
        } else {
            // Every other action, including moves, restarts the auto-hide timer, but only release,
            // cancel, outside and pointer-up also stop the repeat.
            if ((event.getAction() == MotionEvent.ACTION_UP)
                    || (event.getAction() == MotionEvent.ACTION_CANCEL)
                    || (event.getAction() == MotionEvent.ACTION_OUTSIDE)
                    || (event.getAction() == MotionEvent.ACTION_POINTER_UP)) {
                handler.removeCallbacks(volumeDownRepeater);
                handler.removeCallbacks(volumeUpRepeater);
            }
            autoHideTimer.start();
        }
        // Returning true keeps the rest of the gesture coming to this listener.
        return true;
    }

    @Override
    public void show() {
        super.show();
        // Shows the cached level right away while requestAudioVolume asks for a fresh value, which
        // arrives through volumeListener.
        volume = DraleLixControl.getInstance().getAudioVolume();
        DraleLixControl.getInstance().requestAudioVolume(null);
        DraleLixControl.getInstance().getDralelixDevice().registerListener("AudioVolume", volumeListener);
        onVolumeChanged(volume);
        updateDisplay(volume);
        autoHideTimer.cancel();
        autoHideTimer.start();
    }

    private void onVolumeChanged(final int level) {
        updateDisplay(volume);
    }

    private void bindButtons() {
        findViewById(R.id.radio_volume_close).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // tuner_volume uses this listener but matches no case, so touching it only restarts the
        // auto-hide timer on non-down actions.
        findViewById(R.id.tuner_volume).setOnTouchListener(this);
        findViewById(R.id.vol_decrease).setOnTouchListener(this);
        findViewById(R.id.vol_increase).setOnTouchListener(this);
    }

    private void updateDisplay(final int level) {
        // The text uses level and shows negative values as 0, while the progress bar uses the
        // volume field.
        levelText.setText((level < 0) ? "0" : level+"");
        progressBar.setProgress(volume);
    }
}
