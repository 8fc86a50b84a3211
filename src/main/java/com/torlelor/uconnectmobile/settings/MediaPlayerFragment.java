/*
 * Runs the media player screen. It binds to a TrackPlayer from MusicServiceManager, shows that
 * player's play, shuffle and repeat state and a blurred cover image, and sends button taps back to
 * the player. Device events from DraleLixControl are a connection listener and named signals such
 * as AudioSource. They are registered in onViewCreated and removed in onDestroyView. Each handler
 * moves to the UI thread and may rebind the player through onPlayerReady, which first removes this
 * fragment from earlier players. The host OnBoardActivity's first menu button is the source
 * selector and its second is browse.
 */
package com.torlelor.uconnectmobile.settings;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.torlelor.dquidmiddleware.utils.ByteUtils;
import com.torlelor.dquidmiddleware.utils.Constants;
import com.torlelor.uconnectmobile.OnBoardActivity;
import com.torlelor.uconnectmobile.R;
import com.torlelor.uconnectmobile.dquiddevice.DraleLixControl;
import com.torlelor.uconnectmobile.library.MusicServiceManager;
import com.torlelor.uconnectmobile.library.MusicServiceManager.PlayerListener;
import com.torlelor.uconnectmobile.library.Track;
import com.torlelor.uconnectmobile.library.TrackPlayer;
import com.torlelor.uconnectmobile.library.TrackPlayer.PlaybackState;
import com.torlelor.uconnectmobile.library.TrackPlayer.PlaybackStateListener;
import com.torlelor.uconnectmobile.library.TrackPlayer.RepeatMode;
import com.torlelor.uconnectmobile.library.TrackPlayer.TrackChangeListener;
import com.torlelor.uconnectmobile.library.TrackPlayer.TrackStartListener;
import com.torlelor.uconnectmobile.mediasearch.BrowseContainerFragment;
import com.torlelor.uconnectmobile.support.AppLogger;
import com.torlelor.uconnectmobile.toolbox.A2dpHelper;
import com.torlelor.uconnectmobile.toolbox.AppDialogs;
import com.torlelor.uconnectmobile.toolbox.BitmapCache;
import com.torlelor.uconnectmobile.toolbox.AudioSourceTypes;
import com.torlelor.uconnectmobile.toolbox.LocalStorage;
import com.torlelor.uconnectmobile.view.SeekPlayerView;
import dralelix.sdk.core.events.Event;
import dralelix.sdk.core.events.EventListener;
import dralelix.sdk.core.events.DquidPayload;
import dralelix.sdk.core.events.ConnectionStatus;
import dralelix.sdk.core.events.ConnectionStatus.ConnectionState;

/**
 * The same instance is passed to every player add and remove call, so one registration stands for
 * all three player listener kinds plus the MusicServiceManager listener.
 */
public class MediaPlayerFragment extends NavigableFragment implements android.view.View.OnClickListener, TrackStartListener, TrackChangeListener, PlayerListener, PlaybackStateListener {
    private ImageView playPauseButton, repeatButton;
    private View shuffleButton, actionHolder, prevButton, nextButton;
    private ImageView coverImage;
    /**
     * Player that the controls act on. It may be null, and onPlayerReady assigns it inside a
     * Runnable posted to the UI thread, so it can lag behind the player fetched just before.
     */
    private TrackPlayer mediaPlayer;
    private SeekPlayerView seekPlayerView;
    /**
     * Created lazily on the first showDialog call and reused afterwards, so its close listener is
     * the one passed on that first call.
     */
    private Dialog dialog;


    /**
     * Captured in onCreateView and read by onViewCreated to build LocalStorage.
     */
    private Context context;


    /**
     * Determine if A2DP is currently active and if there are no tracks on the device.
     */
    private boolean isA2dpWithoutTracks()
    {
        // 9: A2DP audio source
        if(DraleLixControl.getInstance().getAudioSource() == Constants.AudioSource.A2DP &&
                !MusicServiceManager.getInstance().createLibrary(getActivity()).isLoaded())
        {
            return true;
        }

        return false;
    }


    /**
     * Never true on AUX. Otherwise it is true unless the source is A2DP while the now-playing
     * state is not disconnected. For example USB gives true, and A2DP with a connected now-playing
     * state gives false.
     */
    private boolean isMediaSourceActive()
    {
        // 10: AUX, 9: A2DP
        return DraleLixControl.getInstance().getAudioSource() != Constants.AudioSource.AUX &&
            (DraleLixControl.getInstance().getNowPlayingState().isDisconnected() ||
                    DraleLixControl.getInstance().getAudioSource() != Constants.AudioSource.A2DP);
    }

    /**
     * With no player, the action row, shuffle, repeat and browse are all hidden. With a player,
     * they are shown and then enabled or disabled together.
     */
    private void updateControls()
    {
        if(mediaPlayer == null)
        {
            actionHolder.setVisibility(View.GONE);
            shuffleButton.setVisibility(View.INVISIBLE);
            repeatButton.setVisibility(View.INVISIBLE);
            setBrowseVisible(false, null);
        }
        else {
            actionHolder.setVisibility(View.VISIBLE);
            shuffleButton.setVisibility(View.VISIBLE);
            repeatButton.setVisibility(View.VISIBLE);
            if(isMediaSourceActive())
            {
                setBrowseVisible(true, browseClickListener);
            }
            else
            {
                setBrowseVisible(false, null);
            }
            // With an A2DP phone connected, this counts the player's track list, where null or
            // empty gives false. Otherwise any source other than AUX counts as having tracks, so
            // USB without A2DP gives true.
            boolean hasTracks;



            if(DraleLixControl.getInstance().getNowPlayingState().isA2dpConnected() && mediaPlayer != null)
            {
                hasTracks = mediaPlayer.getTrackList() != null && !mediaPlayer.getTrackList().isEmpty();
            }
            else
            {
                hasTracks = DraleLixControl.getInstance().getAudioSource() != Constants.AudioSource.AUX;
            }

            // All five controls share the same flag. updatePlayState later overrides next and
            // prev.
            shuffleButton.setEnabled(hasTracks);
            repeatButton.setEnabled(hasTracks);

            playPauseButton.setEnabled(hasTracks);
            nextButton.setEnabled(hasTracks);
            prevButton.setEnabled(hasTracks);
        }
    }

    /**
     * Does nothing without a player. The icon shows play while paused and pause while playing.
     */
    private void updatePlayState()
    {
        if( mediaPlayer != null )
        {
            if( !mediaPlayer.isPlaying() )
            {
                playPauseButton.setImageResource( R.drawable.media_play_button );
            }
            else
            {
                playPauseButton.setImageResource( R.drawable.media_pause_button );
            }

            // 6: USB audio source
            if(DraleLixControl.getInstance().getAudioSource() == Constants.AudioSource.USB){
                // On USB, next and prev follow the playing flag and are dimmed to half alpha when
                // paused.
                if(mediaPlayer.isPlaying()) {
                    nextButton.setEnabled(true);
                    prevButton.setEnabled(true);
                    nextButton.setAlpha(1.0f);
                    prevButton.setAlpha(1.0f);
                }
                else
                {
                    nextButton.setEnabled(false);
                    prevButton.setEnabled(false);
                    nextButton.setAlpha(0.5f);
                    prevButton.setAlpha(0.5f);
                }
            }
            else {
                // Other sources copy the play button's enabled state, which updateControls sets.
                // onPlayerReady calls updateControls first so that this copy is current.
                nextButton.setEnabled(playPauseButton.isEnabled());
                prevButton.setEnabled(playPauseButton.isEnabled());
                nextButton.setAlpha(1.0f);
                prevButton.setAlpha(1.0f);
            }
        }
    }

    /**
     * The cast assumes the host activity is an OnBoardActivity; any other host throws
     * ClassCastException here and in the other menu helpers.
     */
    private void setBottomMenuIcon()
    {
        ((OnBoardActivity)getActivity()).setMenuIcon( R.drawable.media_bottom_menu_icon);
    }

    /**
     * The browse button and seek bar touch are switched together from isMediaSourceActive.
     */
    private void refreshBrowseState()
    {
        if(isMediaSourceActive())
        {
            setBrowseVisible(true, browseClickListener);
            setSeekEnabled(true);
        }
        else
        {
            setBrowseVisible(false, null);
            setSeekEnabled(false);
        }
    }

    @Override
    public void onClick( View v )
    {
        // The guard runs before the switch, so no button acts while A2DP has an unloaded library.
        if(isA2dpWithoutTracks())
        {
            AppLogger.logDebug("MediaPlayerFragment", "is A2DP but there are no tracks in the device. Click ignored.");
            return;
        }

        switch( v.getId() )
        {
        // The play toggle updates the icon immediately instead of waiting for the state callback.
        case R.id.media_action_control:
            if( mediaPlayer.isPlaying() )
                mediaPlayer.pause();
            else
                mediaPlayer.play();

            updatePlayState();
            break;

        case R.id.media_action_prev:
        {
            // A position of 3 or less goes to the previous track. A larger position restarts the
            // current one at 0.
            if(mediaPlayer.getCurrentPosition() <= 3)
            {
                mediaPlayer.previous();
            }
            else
            {
                mediaPlayer.seekTo(0);
            }

            break;
        }

        case R.id.media_action_next:
            mediaPlayer.next();
            break;
            
        // Passing true flips shuffle. Passing false would only resync the button.
        case R.id.media_shuffle:
            setShuffle(true);
            break;

        case R.id.media_repeat:
            toggleRepeat();
            break;
        default:
            break;
        }
    }

    @Nullable
    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
    {
        View view = inflater.inflate( R.layout.fragment_media_player, container, false );

        // Kept for onViewCreated, which runs after this method returns.
        context = getContext();
        playPauseButton = (ImageView)view.findViewById( R.id.media_action_control );
        shuffleButton = view.findViewById( R.id.media_shuffle );
        repeatButton = (ImageView)view.findViewById(R.id.media_repeat);
        actionHolder = view.findViewById(R.id.media_action_holder );
        nextButton = view.findViewById(R.id.media_action_next);
        prevButton = view.findViewById(R.id.media_action_prev);
        coverImage = (ImageView)view.findViewById(R.id.background_cover_iv);
        seekPlayerView = (SeekPlayerView)view.findViewById(R.id.media_player_view);

        

        // All five buttons share this fragment as listener, and onClick tells them apart by view
        // id.
        playPauseButton.setOnClickListener( this );
        shuffleButton.setOnClickListener( this );
        repeatButton.setOnClickListener( this );
        nextButton.setOnClickListener( this );
        prevButton.setOnClickListener( this );
        setBottomMenuIcon();
        // Sets the initial browse and seek state before any device signal arrives.
        refreshBrowseState();

        return view;
    }

    @Override
    public void onDestroyView()
    {
        // Removes the same listener field objects registered in onViewCreated. The fields are
        // built once per fragment instance, so each removal matches its registration.
        DraleLixControl.getInstance().getDralelixDevice().removeListener("EVENT_CONNECTION", connectionListener);
        DraleLixControl.getInstance().getDralelixDevice().removeListener("AudioSource", signalListener);
        DraleLixControl.getInstance().getDralelixDevice().removeListener("MediaA2DPDeviceInfo", signalListener);
        DraleLixControl.getInstance().getDralelixDevice().removeListener("MediaTrackShuffle", signalListener);
        DraleLixControl.getInstance().getDralelixDevice().removeListener("MediaTrackRepeat", signalListener);
        DraleLixControl.getInstance().getDralelixDevice().removeListener("MediaTotalTrackTime", signalListener);

        // Clears the host's second and first menu buttons before the view goes away.
        setBrowseVisible(false, null);
        updateActionBar(false, null);
        super.onDestroyView();
    }

    @Override
    public void onPause()
    {
        super.onPause();

        // Detaches this fragment from the player returned by each manager lookup and from the
        // bound one, in case they differ.
        unregisterPlayer(MusicServiceManager.getInstance().getPlayerOrConnect(null));
        unregisterPlayer(MusicServiceManager.getInstance().getPlayer());
        unregisterPlayer(mediaPlayer);
        MusicServiceManager.getInstance().removeListener(this);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // The old player is detached before a new one is fetched, so listeners do not stay on a
        // replaced player.
        unregisterPlayer(mediaPlayer);
        mediaPlayer = MusicServiceManager.getInstance().getPlayerFor(this);
        onPlayerReady(mediaPlayer);

        // The immediate check runs only when the now-playing state is disconnected. The delayed
        // one always runs.
        if (DraleLixControl.getInstance().getNowPlayingState().isDisconnected()) {
            A2dpHelper.isA2dpAudioAllowed(getContext());
        }

        // Check the A2DP audio state again after a short delay
        new Handler().postDelayed(
                new Runnable() {
                    public void run() {
                        A2dpHelper.isA2dpAudioAllowed(getContext());
                    }
                },
                1200);

        // The first menu button opens the source selection dialog while this screen is resumed.
        updateActionBar( true, new View.OnClickListener()
        {
            @Override
            public void onClick( View v )
            {
                AppDialogs.createSourceSelectionDialog( (Context) getActivity() ).show();
            }
        } );

        // On A2DP, device info is requested and a volume warning is shown on every resume.
        if( DraleLixControl.getInstance().getAudioSource() == Constants.AudioSource.A2DP )
        {
            DraleLixControl.getInstance().requestA2dpDeviceInfo(null);

            AppDialogs.showVolumeWarning(getActivity());
        }

        // The same check also runs inside onPlayerReady. showDialog returns early while the dialog
        // is showing, so the second call has no further effect.
        if( DraleLixControl.getInstance().getNowPlayingState().isA2dpConnected() && !MusicServiceManager.getInstance().createLibrary(getActivity()).isLoaded() )
        {
            showDialog( new View.OnClickListener()
            {
                @Override
                public void onClick( View v )
                {
                    dialog.dismiss();
                }
            } );
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Every name here is matched by a removeListener call in onDestroyView, and by name in
        // signalListener.onEvent.
        DraleLixControl.getInstance().getDralelixDevice().registerListener( "EVENT_CONNECTION", connectionListener );
        DraleLixControl.getInstance().getDralelixDevice().registerListener( "MediaA2DPDeviceInfo", signalListener );

        DraleLixControl.getInstance().getDralelixDevice().registerListener( "MediaTrackShuffle", signalListener );
        DraleLixControl.getInstance().getDralelixDevice().registerListener( "MediaTrackRepeat", signalListener );
        DraleLixControl.getInstance().getDralelixDevice().registerListener( "MediaTotalTrackTime", signalListener );
        DraleLixControl.getInstance().getDralelixDevice().registerListener( "AudioSource", signalListener );

        // When the device is already connected, "MEDIA" is stored under CURRENT_MEDIA, as the
        // connection listener also does on CONNECTED.
        if(DraleLixControl.getInstance().getDralelixDevice().connectionStatus().getState() == ConnectionState.CONNECTED)
            new LocalStorage(context, "CURRENT_MEDIA_STORAGE").setString("CURRENT_MEDIA", "MEDIA");

        refreshBrowseState();
    }

    /**
     * With isUserTap true the shuffle flag is flipped first. In both cases the button's selected
     * state is then read back from the player.
     */
    private void setShuffle(boolean isUserTap)
    {
        if( isUserTap )
        {
            mediaPlayer.setShuffled( !mediaPlayer.isShuffled() );
        }

        shuffleButton.setSelected( mediaPlayer.isShuffled() );
    }

    /**
     * USB maps to the USB string. AUX and every other value map to the mobile string.
     */
    private String getSourceName(int b_source)
    {

        // 6: USB, 10: AUX
        switch (b_source){
            case Constants.AudioSource.USB :
                return getString(R.string.media_source_usb);
            case Constants.AudioSource.AUX :
                return getString(R.string.media_source_mobile);
        }
        return getString(R.string.media_source_mobile);
    }

    /**
     * USB and AUX get their own icons, and every other value gets the Bluetooth icon.
     */
    private void setSourceIcon(int b_source)
    {
        // 6: USB, 10: AUX, anything else Bluetooth
        switch (b_source){
            case Constants.AudioSource.USB :
                ((OnBoardActivity)getActivity()).setFirstButtonIcon(R.drawable.media_source_usb);
                break;
            case Constants.AudioSource.AUX :
                ((OnBoardActivity)getActivity()).setFirstButtonIcon(R.drawable.media_source_aux);
                break;
            default:
                ((OnBoardActivity)getActivity()).setFirstButtonIcon(R.drawable.media_source_bt);
                break;
        }
    }

    /**
     * Cycles NONE to ONE to ALL and back to NONE, then redraws the icon from the player's reported
     * mode.
     */
    private void toggleRepeat()
    {
        RepeatMode mode = null;
        switch( mediaPlayer.getRepeatMode() )
        {
        case NONE:
            mode = RepeatMode.ONE;
            break;

        case ONE:
            mode = RepeatMode.ALL;
            break;

        case ALL:
            mode = RepeatMode.NONE;
            break;
        }

        mediaPlayer.setRepeatMode( mode );
        updateRepeatIcon();
    }

    /**
     * Reads the mode back from the player, so it also follows changes made outside this screen.
     */
    private void updateRepeatIcon()
    {
        if( mediaPlayer != null )
        {
            switch( mediaPlayer.getRepeatMode() )
            {
            case NONE:
                repeatButton.setImageResource( R.drawable.media_repeat );
                break;
            case ONE:
                repeatButton.setImageResource( R.drawable.media_repeat_once );
                break;
            case ALL:
                repeatButton.setImageResource( R.drawable.media_repeat_all );
                break;
            }
        }
    }

    /**
     * Only the play state is refreshed here. The cover is updated in onTrackStarted.
     */
    @Override
    public void onTrackChanged( Track currentTrack )
    {
        runOnActivityThread( new Runnable()
        {
            @Override
            public void run()
            {
                updatePlayState();
            }
        } );
    }

    /**
     * Logs even when the seek view is absent, then does nothing in that case.
     */
    private void setSeekEnabled(boolean enabled)
    {
        AppLogger.logDebug("MEDIA", "MediaPlayerFragment setSeekEnabled to " + enabled);
        if (seekPlayerView == null)
            return;

        seekPlayerView.setSeekBarTouchEnabled(enabled);
    }

    @Override
    public void onTrackStarted( final Track track )
    {
        // Returns before posting when the fragment is not attached, since the Runnable needs the
        // activity for drawables.
        if (!isAdded() || getActivity() == null) {
            return;
        }

        runOnActivityThread( new Runnable()
        {
            @Override
            public void run()
            {
                // The pause icon is set on the assumption that a started track is playing. Later
                // state callbacks correct it through updatePlayState.
                playPauseButton.setImageResource( R.drawable.media_pause_button );

                // The album cover is used when the track has an album. A null track or album gets
                // the blank background.
                if(track != null){
                    if(track.getMediaAlbum() == null){
                        //set a blank cover image
                        BitmapCache.setBlurredImage(getContext(), coverImage, null, ContextCompat.getDrawable(getActivity(), R.drawable.media_no_cover_background));
                    }
                    else {
                        BitmapCache.setBlurredImage(getContext(), coverImage, track.getMediaAlbum().getCoverImage(), ContextCompat.getDrawable(getActivity(), R.drawable.media_no_cover_background));
                    }
                }
                else{
                    //set a blank cover image
                    BitmapCache.setBlurredImage(getContext(), coverImage, null, ContextCompat.getDrawable(getActivity(), R.drawable.media_no_cover_background));
                }
            }
        });
    }

    /**
     * The source icon is refreshed from the current audio source on every call, whether the menu
     * is shown or hidden.
     */
    private void updateActionBar( boolean show, View.OnClickListener listener )
    {
        ((OnBoardActivity)getActivity()).setFirstMenuVisible( show );

        // Set the source icon (Bluetooth, USB, AUX)
        setSourceIcon(DraleLixControl.getInstance().getAudioSource());
        ((OnBoardActivity)getActivity()).setFirstButtonListener(listener);
    }

    /**
     * Called with a player from MusicServiceManager and directly by onResume and the event
     * handlers. The player may be null, which leaves the controls hidden.
     */
    @Override
    public void onPlayerReady( final TrackPlayer player )
    {
        // These removals run on the caller's thread, while the assignment and new registrations
        // run later on the UI thread.
        unregisterPlayer(MusicServiceManager.getInstance().getPlayerOrConnect(null));
        unregisterPlayer(MusicServiceManager.getInstance().getPlayer());
        unregisterPlayer(mediaPlayer);
        // The incoming player is stripped too, so rebinding the same player starts with no
        // registrations of this fragment before the three adds below.
        unregisterPlayer(player);

        runOnActivityThread( new Runnable()
        {
            @Override
            public void run()
            {
                // Assigned before updateControls, which decides visibility from this field.
                mediaPlayer = player;
                updateControls();

                if( mediaPlayer != null )
                {
                    mediaPlayer.addTrackStartListener( MediaPlayerFragment.this );
                    mediaPlayer.addTrackChangeListener( MediaPlayerFragment.this );
                    mediaPlayer.addStateListener( MediaPlayerFragment.this );
                    updatePlayState();

                    // false only syncs the shuffle button with the player and does not flip it.
                    setShuffle(false);
                    updateRepeatIcon();

                    // The cover comes from the current track's album when the track list has
                    // entries and a current track is set. Otherwise the blank background is used.
                    if(mediaPlayer.getTrackList() != null && mediaPlayer.getTrackList().size() > 0 && mediaPlayer.getCurrentTrack() != null) {
                        AppLogger.logDebug("abcdefghij", (mediaPlayer.getCurrentTrack() == null)+""+(mediaPlayer.getCurrentTrack().getMediaAlbum() == null));
                        if (mediaPlayer.getCurrentTrack().getMediaAlbum() == null) {
                            //set a blank cover image
                            BitmapCache.setBlurredImage(getContext(), coverImage, null, ContextCompat.getDrawable(getActivity(), R.drawable.media_no_cover_background));
                        } else {
                           BitmapCache.setBlurredImage(getContext(), coverImage, mediaPlayer.getCurrentTrack().getMediaAlbum().getCoverImage(), ContextCompat.getDrawable(getActivity(), R.drawable.media_no_cover_background));
                        }
                    }
                    else{
                        BitmapCache.setBlurredImage(getContext(), coverImage, null, ContextCompat.getDrawable(getActivity(), R.drawable.media_no_cover_background));
                    }
                }
                else
                {
                    BitmapCache.setBlurredImage(getContext(), coverImage, null, ContextCompat.getDrawable(getActivity(), R.drawable.media_no_cover_background));
                }

                // The no-music dialog appears whenever a phone is connected over A2DP and the local
                // library has no tracks.
                if( DraleLixControl.getInstance().getNowPlayingState().isA2dpConnected() && !MusicServiceManager.getInstance().createLibrary(getActivity()).isLoaded() )
                {
                    showDialog( new View.OnClickListener()
                    {
                        @Override
                        public void onClick( View v )
                        {
                            dialog.dismiss();
                        }
                    } );
                }
            }
        } );
    }

    /**
     * A null player is ignored, so callers can pass lookup results without checking them.
     */
    private void unregisterPlayer(TrackPlayer player)
    {
        if(player != null)
        {
            player.removeStateListener(this);
            player.removeTrackStartListener(this);
            player.removeTrackChangeListener(this);
        }
    }

    /**
     * The state argument is not read. updatePlayState queries isPlaying instead.
     */
    @Override
    public void onStateChanged( final PlaybackState state )
    {
        runOnActivityThread( new Runnable()
        {
            @Override
            public void run()
            {
                updatePlayState();
            }
        } );
    }

    /**
     * The browse icon is set even when hiding. A null listener is passed whenever browse is
     * hidden.
     */
    private void setBrowseVisible( boolean visible, View.OnClickListener listener )
    {
        ((OnBoardActivity)getActivity()).setSecondMenuVisible( visible );
        ((OnBoardActivity)getActivity()).setSecondButtonIcon(R.drawable.ico_browse);
        ((OnBoardActivity)getActivity()).setSecondButtonListener( listener );
    }

    /**
     * Later calls reuse the first dialog and ignore their closeListener. Every caller passes one
     * that dismisses the dialog field.
     */
    private void showDialog( View.OnClickListener closeListener )
    {
        if( dialog == null )
        {
            // The source name is lowercased before it goes into the no-music message.
            dialog = AppDialogs.showNoMusicMessage( getActivity(), getSourceName(9).toLowerCase(), closeListener );
        }
        else if( dialog.isShowing() )
        {
            return;
        }

        dialog.show();
    }

    /**
     * Both branches rebind the player. CONNECTED also stores the media marker and wires the source
     * dialog, and DISCONNECTED shows the first button with a null listener.
     */
    private EventListener<ConnectionStatus> connectionListener = new EventListener<ConnectionStatus>() {
        @Override
        public void onEvent(final Event<ConnectionStatus> event) {
            runOnActivityThread(new Runnable() {
                @Override
                public void run() {

                    if (event.getData().getState() == ConnectionState.CONNECTED){
                        LocalStorage local = new LocalStorage(getContext(), "CURRENT_MEDIA_STORAGE");
                        local.setString("CURRENT_MEDIA", "MEDIA");

                        unregisterPlayer(mediaPlayer);
                        mediaPlayer = MusicServiceManager.getInstance().getPlayerFor(MediaPlayerFragment.this);
                        onPlayerReady(mediaPlayer);
                        updateActionBar( true, new View.OnClickListener()
                        {
                            @Override
                            public void onClick( View v )
                            {
                                AppDialogs.createSourceSelectionDialog( (Context) getActivity() ).show();
                            }
                        } );

                    }
                    else if (event.getData().getState() == ConnectionState.DISCONNECTED){
                        unregisterPlayer(mediaPlayer);
                        mediaPlayer = MusicServiceManager.getInstance().getPlayerFor(MediaPlayerFragment.this);
                        onPlayerReady(mediaPlayer);
                        updateActionBar( true, null );
                    }

                    // Runs for every connection state, including ones other than connected and
                    // disconnected.
                    if(isMediaSourceActive())
                    {
                        setBrowseVisible(true, browseClickListener);
                    }
                    else
                    {
                        setBrowseVisible(false, null);
                    }
                }
            });


        }
    };

    /**
     * One listener serves all named signals and picks the branch by event name. UI work is posted
     * through getActivity().runOnUiThread.
     */
    private EventListener<DquidPayload> signalListener = new EventListener<DquidPayload>() {
        @Override
        public void onEvent(final Event<DquidPayload> event) {

            // Null events are dropped. Names are compared ignoring case against the names used at
            // registration.
            if (event == null)
                return;

            if (event.getName().equalsIgnoreCase("AudioSource")){
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The payload bytes are read as a two-byte integer source code.
                        int data =  ByteUtils.twoByteArrToInt(event.getData().getBytes());
                        AppLogger.logDebug("MediaPlayerFragment", "Received AudioSource: " + data);


                        // A tuner source leaves this screen for the radio tuner. A media source
                        // only swaps the source icon here, and the next check handles the player.
                        if(AudioSourceTypes.isTuner(data))
                        {
                            getNavigator().navigateTo(RadioTunerFragment.class, null);
                        }
                        else if(AudioSourceTypes.isMedia(data))
                        {
                            setSourceIcon(data);
                        }

                        // For a media source the player is fetched again. It is only bound
                        // when no device is connected or the device's current source is also a
                        // media source.
                        if(AudioSourceTypes.isMedia(data))
                        {
                            unregisterPlayer(mediaPlayer);
                            mediaPlayer = MusicServiceManager.getInstance().getPlayerFor(MediaPlayerFragment.this);
                            if(!DraleLixControl.getInstance().isConnected() || AudioSourceTypes.isMedia(DraleLixControl.getInstance().getAudioSource()))
                            {
                                onPlayerReady(mediaPlayer);
                            }

                            AppLogger.logDebug("MediaPlayerFragment", "Received A2DP signal");
                            refreshBrowseState();
                        }
                    }
                });
            }
            else if (event.getName().equalsIgnoreCase("MediaA2DPDeviceInfo")){
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshBrowseState();
                    }
                });
            }
            else if(event.getName().equalsIgnoreCase("MediaTrackShuffle"))
            {
                AppLogger.logDebug("MediaPlayerFragment", "Received MediaTrackShuffle signal");
                getActivity().runOnUiThread( new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if(mediaPlayer != null)
                        {
                            shuffleButton.setSelected( mediaPlayer.isShuffled() );
                        }
                    }
                } );
            }
            else if(event.getName().equalsIgnoreCase("MediaTrackRepeat"))
            {
                byte status = event.getData().getBytes()[0];
                AppLogger.logDebug("MediaPlayerFragment", "Received MediaTrackRepeat signal");
                getActivity().runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Redraws from the player's repeat mode rather than from the payload.
                        updateRepeatIcon();
                    }
                });
            }
            else if(event.getName().equalsIgnoreCase("MediaTotalTrackTime"))
            {
                AppLogger.logDebug("MediaPlayerFragment", "Received MediaTotalTrackTime signal");
                // Needs at least three bytes: hours, minutes and seconds, each read unsigned via &
                // 0xFF. For example {1, 2, 3} gives 3600 + 120 + 3 = 3723, and a byte 0xC8 counts
                // as 200, not -56. The total is only logged.
                byte[] bytes = event.getData().getBytes();

                if( bytes.length > 2 )
                {
                    int hours =  bytes[0] & 0xFF;
                    int minutes = bytes[1] & 0xFF;
                    int seconds = bytes[2] & 0xFF;
                    long totalTrackTime = hours * 3600 + minutes * 60 + seconds;

                    AppLogger.logDebug("MediaPlayerFragment", "TOTAL TRACK TIME: " + totalTrackTime);
                }
            }
        }
    };

    /**
     * Installed on the second menu button by setBrowseVisible whenever isMediaSourceActive is
     * true.
     */
    private View.OnClickListener browseClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick( View v )
        {
            // A phone on A2DP: browse only with a non-empty library, else the no-music dialog.
            // Otherwise: browse only on USB (6). Any other case does nothing.
            if(DraleLixControl.getInstance().getNowPlayingState().isA2dpConnected())
            {
                // The library is rebuilt through createLibrary on each tap, so a library loaded
                // since the last tap allows browsing.
                if( MusicServiceManager.getInstance().createLibrary(getActivity()).isLoaded() )
                {
                    getNavigator().navigateTo( BrowseContainerFragment.class );
                }
                else
                {
                    showDialog( new View.OnClickListener()
                    {
                        @Override
                        public void onClick( View v )
                        {
                            dialog.dismiss();
                        }
                    } );
                }
            }
            else if(DraleLixControl.getInstance().getAudioSource() == Constants.AudioSource.USB)
            {
                getNavigator().navigateTo(BrowseContainerFragment.class);
            }
        }
    };
}
