/*
 * Presents four media search choices, highlights one chosen by a constructor index, and forwards
 * each click to a callback the caller supplies through setClickListeners. The labels and icon of
 * two entries switch between folder and genre wording and song and magnifier wording, depending on
 * whether the audio source equals the USB constant when the dialog is created. While started, the
 * dialog listens to the device for connection and audio source events, registering in onStart and
 * removing the same listeners in onStop. Event callbacks are posted to the main thread before they
 * touch the dialog.
 */
package com.torlelor.uconnectmobile.toolbox;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torlelor.dquidmiddleware.utils.ByteUtils;
import com.torlelor.dquidmiddleware.utils.Constants;
import com.torlelor.uconnectmobile.R;
import com.torlelor.uconnectmobile.dquiddevice.DraleLixControl;

import dralelix.sdk.core.events.Event;
import dralelix.sdk.core.events.EventListener;
import dralelix.sdk.core.events.DquidPayload;
import dralelix.sdk.core.events.ConnectionStatus;
import dralelix.sdk.core.events.ConnectionStatus.ConnectionState;

import java.util.ArrayList;
import java.util.List;

/**
 * The media search options dialog.
 * <p>
 * Allows the user to do a search by one of (Artist, Genre, Playlist, or Search).
 */

public class MediaSearchDialog extends BaseDialog {

    /**
     * Index into searchViews: 0 artist, 1 genre, 2 playlist, 3 search.
     */
    private int initialSelection;

    /**
     * Order is fixed by onCreate and matches the indexes used for selection and click wiring.
     */
    private List<View> searchViews = new ArrayList<View>();

    /**
     * Callbacks may be null; each is read at click time, so setClickListeners can be called before
     * or after onCreate.
     */
    private View.OnClickListener artistClickListener;
    private View.OnClickListener genreClickListener;
    private View.OnClickListener playlistClickListener;
    private View.OnClickListener searchClickListener;
    private View.OnClickListener cancelClickListener;

    private EventListener<ConnectionStatus> connectionListener = new EventListener<ConnectionStatus>() {
        @Override
        public void onEvent(final Event<ConnectionStatus> event) {
            // Posting to the main looper runs the handling on the main thread whatever thread
            // delivered the event.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (event.getData().getState() == ConnectionState.CONNECTED) {
                    } else {
                    }
                }
            });
        }
    };

    /**
     * DraleLix source status listener.
     */
    private EventListener<DquidPayload> sourceListener = new EventListener<DquidPayload>() {
        @Override
        public void onEvent(final Event<DquidPayload> event) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (event!=null) {
                        // Only events named AudioSource are acted on; AudioAvailableSources
                        // events, which share this listener, pass through without effect.
                        if (event.getName().equalsIgnoreCase("AudioSource")) {
                            // The payload value is read as a two-byte integer and compared with
                            // the A2DP and USB constants.
                            int audioSource = ByteUtils.twoByteArrToInt(event.getData().getValue());

                            // Both branches close the dialog when it is showing, so any
                            // AudioSource event dismisses it.
                            if (audioSource == Constants.AudioSource.A2DP || audioSource == Constants.AudioSource.USB) {
                                // isShowing keeps dismiss from being called on a dialog that is
                                // already closed.
                                if (isShowing()) {
                                    dismiss();
                                }
                            } else {
                                if (isShowing()) {
                                    dismiss();
                                }
                            }
                        }
                    }
                }
            });
        }
    };

    /**
     * Constructor.
     *
     * @param initialSelection The initial selection. Values: 0, 1, 2, 3 for Artist, Genre, Playlist,  Search.
     */
    public MediaSearchDialog(int initialSelection, Context context, int themeResId) {
        super(context, themeResId);
        this.initialSelection = initialSelection;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_media_search_selection);

        // Cleared so a repeated onCreate does not append a second set of views and shift the
        // indexes.
        searchViews.clear();

        searchViews.add(findViewById(R.id.media_search_artist));
        searchViews.add(findViewById(R.id.media_search_genre));
        searchViews.add(findViewById(R.id.media_search_playlist));
        searchViews.add(findViewById(R.id.media_search));

        ViewGroup holder = (ViewGroup) findViewById(R.id.media_search_selection_holder);

        // A value from 0 to 3 selects exactly that entry; a negative value falls back to the
        // artist entry; 4 or more matches no index and leaves all four unselected.
        if (initialSelection >= 0) {
            for (int i = 0; i < searchViews.size(); i++) {
                searchViews.get(i).setSelected(i == initialSelection);
            }
        } else {
            searchViews.get(0).setSelected(true);
        }

        // Read once here, so a later source change does not relabel the entries.
        if (DraleLixControl.getInstance().getAudioSource() == Constants.AudioSource.USB) {
            ((TextView) findViewById(R.id.media_search_tv)).setText(getContext().getString(R.string.media_folder_search_section));
            ((TextView) findViewById(R.id.media_search_genre_tv)).setText(getContext().getString(R.string.media_genre_search_section));
            ((ImageView) findViewById(R.id.media_search_icon)).setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_media_search_folder_button));
        } else {
            ((TextView) findViewById(R.id.media_search_tv)).setText(getContext().getString(R.string.media_search_section));
            ((TextView) findViewById(R.id.media_search_genre_tv)).setText(getContext().getString(R.string.media_song_search_section));
            ((ImageView) findViewById(R.id.media_search_icon)).setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_media_search_magnifier));
        }

        // Each wrapper forwards to the matching stored callback and does nothing while that
        // callback is null.
        searchViews.get(0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (artistClickListener != null) {
                    artistClickListener.onClick(v);
                }
            }
        });

        searchViews.get(1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (genreClickListener != null) {
                    genreClickListener.onClick(v);
                }
            }
        });

        searchViews.get(2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (playlistClickListener != null) {
                    playlistClickListener.onClick(v);
                }
            }
        });

        searchViews.get(3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (searchClickListener != null) {
                    searchClickListener.onClick(v);
                }
            }
        });

        // Cancel is left wholly to the caller's callback; nothing here dismisses the dialog on its
        // own.
        View cancelButton = findViewById(R.id.media_search_cancel_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cancelClickListener != null) {
                    cancelClickListener.onClick(v);
                }
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // The device holds these registrations until onStop removes them; sourceListener is
        // registered under both names.
        DraleLixControl.getInstance().getDralelixDevice().registerListener("EVENT_CONNECTION", connectionListener);
        DraleLixControl.getInstance().getDralelixDevice().registerListener("AudioSource", sourceListener);
        DraleLixControl.getInstance().getDralelixDevice().registerListener("AudioAvailableSources", sourceListener);
    }

    @Override
    public void onStop() {
        super.onStop();
        DraleLixControl.getInstance().getDralelixDevice().removeListener("EVENT_CONNECTION", connectionListener);
        DraleLixControl.getInstance().getDralelixDevice().removeListener("AudioSource", sourceListener);
        DraleLixControl.getInstance().getDralelixDevice().removeListener("AudioAvailableSources", sourceListener);
    }

    /**
     * Replaces all five callbacks at once; passing null for one makes that entry's click do
     * nothing.
     */
    public void setClickListeners(View.OnClickListener artist, View.OnClickListener genre, View.OnClickListener playlist, View.OnClickListener search, View.OnClickListener cancel) {
        artistClickListener = artist;
        genreClickListener = genre;
        playlistClickListener = playlist;
        searchClickListener = search;
        cancelClickListener = cancel;
    }
}
