/*
 * Shows the tracks of one album, and setAlbum must be called before the view is created because
 * onViewCreated reads the album's name and artist. onViewCreated creates a library and starts
 * LoadAlbumTracksTask, which fills the tracks field, builds one text row per track and sums the
 * durations in the background; its onPostExecute then fills both adapters and the duration label.
 * A click hands the whole track list to the player, starting at the clicked index, and opens the
 * player screen. Track-start events recompute which row is marked as playing.
 */
package com.torlelor.uconnectmobile.mediasearch;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.torlelor.uconnectmobile.R;
import com.torlelor.uconnectmobile.library.Album;
import com.torlelor.uconnectmobile.library.MediaLibrary;
import com.torlelor.uconnectmobile.library.MusicServiceManager;
import com.torlelor.uconnectmobile.library.Track;
import com.torlelor.uconnectmobile.settings.MediaPlayerFragment;
import com.torlelor.uconnectmobile.view.FastListView;

import java.util.ArrayList;
import java.util.List;

// Lists the tracks of one album; the track count is shown in the header row of the image list.
public class AlbumTrackListFragment extends MediaSearchDetailFragment {

    /**
     * Set through setAlbum and read at once in onViewCreated, so it must be non-null by then.
     */
    private Album album;
    MediaLibrary trackSource;
    /**
     * Sum of the track durations in milliseconds; it is written on the background thread and read
     * in onPostExecute.
     */
    private int totalDuration;
    /**
     * Same order as the text rows, with none skipped, so a row position is also an index into this
     * list.
     */
    private List<Track> tracks;

    public AlbumTrackListFragment() {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        super.onItemClick(parent, view, position, id);

        FastListView list = textList;
        SearchRowItem item = textAdapter.getItem(position);
        // Only the clicked row is flagged here; the other rows keep their flags until
        // onTrackStarted recomputes all of them.
        item.playing = true;

        // The position doubles as a track index because the rows were built from tracks one to
        // one, in order.
        playbackController.setTrackList(tracks);
        playbackController.resetToIndex(position);

        textAdapter.notifyDataSetChanged();
        playbackController.play();
        getNavigator().navigateTo(MediaPlayerFragment.class);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view,savedInstanceState);
        headerText.setText(album.getName());
        rightText.setText(album.getArtist());

        // Created before the task starts; doInBackground reads it.
        trackSource = MusicServiceManager.getInstance().createLibrary(getActivity());

        new LoadAlbumTracksTask().execute();
    }

    private class LoadAlbumTracksTask extends AsyncTask<Void, Void, List<SearchRowItem>>
    {
        /**
         * Captured on the UI thread when the task is created, for the string lookup in
         * onPostExecute.
         */
        private final Activity activity = getActivity();
        @Override
        protected List<SearchRowItem> doInBackground(Void... none) {
            tracks = trackSource.getTracksByAlbum(album);

            List<SearchRowItem> rows = new ArrayList<SearchRowItem>();
            // Reset so that a reload does not add to the previous sum.
            totalDuration = 0;
            for (Track track : tracks) {
                rows.add(new SearchRowItem(""+track.getId(), track.getTitle(), formatDuration(track.getDuration()), isCurrentTrack(track)));
                totalDuration += track.getDuration();
            }
            return rows;
        }

        @Override
        protected void onPostExecute(List<SearchRowItem> rows) {
            List<SectionRow> imageRows = new ArrayList<>();
            // Builds a single image-less section row whose text is the row count followed by the
            // upper-cased song section label.
            imageRows.add(new SectionRow(null, rows.size() + " " + activity.getString(R.string.media_song_search_section).toUpperCase(), true));
            imageAdapter.clear();
            imageAdapter.addAll(imageRows);
            toggleImageLoader(false, true);
            imageAdapter.notifyDataSetChanged();
            textAdapter.clear();
            textAdapter.addAll(rows);
            textAdapter.notifyDataSetChanged();
            durationLabel.setText(formatDuration(totalDuration));
            toggleTextLoader(false, true);
        }
    }

    public void setAlbum(Album album) {
        this.album = album;
    }

    @Override
    public void onTrackStarted(final Track current) {
        // doInBackground does nothing; the task only serves to run onPostExecute on the UI thread.
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                for (int t = 0; t < textAdapter.getCount(); t++) {
                    // Row t is matched with tracks[t], relying on the order shared by the rows and
                    // the tracks.
                    textAdapter.getItem(t).playing = isCurrentTrack(tracks.get(t));
                }
                textAdapter.notifyDataSetChanged();
            }
        }.execute();
    }

}
