/*
 * Base for the media search screens. When the view is created it obtains the track player and
 * registers the fragment for track-start events, and it unregisters when the view is destroyed.
 * Subclasses use isCurrentTrack, isCurrentAlbum and isCurrentArtist to flag rows that match the
 * player's current track, and formatDuration to render lengths. onPause hides the soft keyboard
 * and then the host activity's system UI.
 */
package com.torlelor.uconnectmobile.mediasearch;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.torlelor.dquidmiddleware.utils.Constants;
import com.torlelor.uconnectmobile.OnBoardActivity;
import com.torlelor.uconnectmobile.dquiddevice.DraleLixControl;
import com.torlelor.uconnectmobile.library.Album;
import com.torlelor.uconnectmobile.library.Artist;
import com.torlelor.uconnectmobile.library.MusicServiceManager;
import com.torlelor.uconnectmobile.library.Track;
import com.torlelor.uconnectmobile.library.TrackPlayer;
import com.torlelor.uconnectmobile.settings.NavigableFragment;
import com.torlelor.uconnectmobile.support.AppLogger;

import java.util.concurrent.TimeUnit;

public abstract class BaseSearchFragment extends NavigableFragment implements TrackPlayer.TrackStartListener {

    /**
     * Can stay null until a connecting player becomes ready; the isCurrent helpers catch the
     * resulting exceptions and report false.
     */
    protected TrackPlayer playbackController;

    /**
     * Renders milliseconds as minutes:seconds with no hour field. For example, 125000 ms gives 2
     * minutes and 125-120=5 seconds, so "2:05", and 3725000 ms gives "62:05".
     */
    public static String formatDuration(long duration){
        return String.format("%d:%02d", TimeUnit.MILLISECONDS.toMinutes(duration),
                TimeUnit.MILLISECONDS.toSeconds(duration) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(duration))
        );
    }

    protected boolean isCurrentTrack(Track track)
    {
        boolean ret = false;

        // Any exception, such as a null controller before the player is ready, leaves ret false.
        try {
            Track currentTrack = playbackController.getCurrentTrack();
            if (currentTrack != null)
                ret = currentTrack.getId() == track.getId();

        } catch (Exception ex) {
        }

        AppLogger.logDebug("CHECK track", "ret: " + ret);

        return ret;
    }

    @Override
    public void onDestroyView() {

        // Removes the listener from whichever player was adopted and also from the shared player
        // returned by getPlayer.
        if(playbackController!=null)
            playbackController.removeTrackStartListener(this);
        MusicServiceManager.getInstance().getPlayer().removeTrackStartListener(this);
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        // Hide the soft keyboard if a view has focus
        View view = this.getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        super.onPause();


        ((OnBoardActivity)getActivity()).hideSystemUi();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view,savedInstanceState);
        // Source 6 listens on the shared player, other sources wait for a connected one
        if (DraleLixControl.getInstance().getAudioSource() == Constants.AudioSource.USB){
            playbackController = MusicServiceManager.getInstance().getPlayer();
            playbackController.addTrackStartListener(this);
        }
        else {
            // A player returned right away is registered below; otherwise the callback adopts the
            // player once it is ready.
            playbackController = MusicServiceManager.getInstance().getPlayerOrConnect(new MusicServiceManager.PlayerListener() {
                @Override
                public void onPlayerReady(TrackPlayer player) {
                    // The callback may arrive after the view is gone; skipping it then avoids
                    // registering a fragment whose onDestroyView has already run.
                    if (BaseSearchFragment.this.getView() == null)
                        return;
                    playbackController = player;
                    playbackController.addTrackStartListener(BaseSearchFragment.this);
                }
            });
            if(playbackController!=null)
                playbackController.addTrackStartListener(this);
        }
    }


    protected boolean isCurrentAlbum(Album album)
    {
        boolean ret = false;

        try {
            Track currentTrack = playbackController.getCurrentTrack();
            if (currentTrack != null)
                ret = currentTrack.getMediaAlbum().getId() == album.getId();

        } catch (Exception ex) {
        }

        AppLogger.logDebug("CHECK ALBUM", "ret: " + ret);

        return ret;
    }

    protected boolean isCurrentArtist(Artist artist)
    {
        boolean ret = false;

        try {
            Track currentTrack = playbackController.getCurrentTrack();
            if (currentTrack != null)
                ret = currentTrack.getArtist().equalsIgnoreCase(artist.getName());

        } catch (Exception ex) {
            AppLogger.logError("EX", ""+ex);
        }

        AppLogger.logDebug("CHECK ARTIST", "ret: " + ret);

        return ret;
    }
}
