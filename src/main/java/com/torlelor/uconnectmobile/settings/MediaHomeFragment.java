/*
 * Shows the compact media player on the home screen and opens MediaPlayerFragment when it is
 * tapped. Whether the seek bar accepts touch depends on the audio source and the A2DP state. It is
 * recomputed when the view is built, when it is created, and on every MediaA2DPDeviceInfo event
 * from the listener registered in onViewCreated and removed in onDestroyView.
 */
package com.torlelor.uconnectmobile.settings;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torlelor.dquidmiddleware.utils.Constants;
import com.torlelor.uconnectmobile.R;
import com.torlelor.uconnectmobile.dquiddevice.DraleLixControl;
import com.torlelor.uconnectmobile.view.PresentationPlayerView;

import dralelix.sdk.core.events.DquidPayload;
import dralelix.sdk.core.events.Event;
import dralelix.sdk.core.events.EventListener;

public class MediaHomeFragment extends NavigableFragment {

    private PresentationPlayerView presentationView;

    private EventListener<DquidPayload> playerListener = new EventListener<DquidPayload>() {
        @Override
        public void onEvent(Event<DquidPayload> event) {
            // Null events and events with any other name are dropped, so only device-info updates
            // recompute the seek bar.
            if(event == null || !event.getName().equalsIgnoreCase("MediaA2DPDeviceInfo")) {
                return;
            }

            onDeviceInfoChanged();
        }
    };

    private void onDeviceInfoChanged() {
        updateSeekBarTouch();
    }

    /**
     * Touch is allowed unless the source is AUX, or the source is A2DP while the now-playing state
     * reports A2DP connected. Example: A2DP with A2DP connected gives false; A2DP while not
     * connected gives true.
     */
    private boolean isSeekBarAllowed() {
        return DraleLixControl.getInstance().getAudioSource() != Constants.AudioSource.AUX
                && !(DraleLixControl.getInstance().getNowPlayingState().isA2dpConnected() && DraleLixControl.getInstance().getAudioSource() == Constants.AudioSource.A2DP);
    }

    private void updateSeekBarTouch() {
        // Posted through runOnUiThread so the view change happens on the UI thread, whichever
        // thread delivered the event.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(isSeekBarAllowed()) {
                    presentationView.setSeekBarTouchEnabled(true);
                } else {
                    presentationView.setSeekBarTouchEnabled(false);
                }
            }
        });
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.layout_home_media_view, container, false );
        presentationView = (PresentationPlayerView ) layout.findViewById(R.id.home_player);
        presentationView.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getNavigator().navigateTo( MediaPlayerFragment.class );
            }
        });

        updateSeekBarTouch();
        return layout;
    }

    @Override
    public void onDestroyView() {
        // Unregistered before super.onDestroyView(), so later device-info events no longer reach
        // this fragment's view.
        DraleLixControl.getInstance().getDralelixDevice().removeListener("MediaA2DPDeviceInfo", playerListener);
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        DraleLixControl.getInstance().getDralelixDevice().registerListener("MediaA2DPDeviceInfo", playerListener);
        updateSeekBarTouch();
    }
}
