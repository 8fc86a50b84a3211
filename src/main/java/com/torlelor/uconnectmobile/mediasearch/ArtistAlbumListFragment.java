/*
 * Shows an artist's albums as image rows and the tracks of the selected album as text rows, and
 * setArtist must be called before the view is created. LoadArtistAlbumsTask fetches, sorts and
 * filters the albums. Its onPostExecute selects the row of the playing album, or else the first
 * row, and calls showAlbum. showAlbum starts LoadSelectedAlbumTask, which replaces tracks,
 * totalDuration and the text rows. Clicking an image row switches albums, and clicking a text row
 * plays that album's tracks from the clicked index. The fields albums and tracks are shared by the
 * tasks and the click handler, so their order must keep matching the rows.
 */
package com.torlelor.uconnectmobile.mediasearch;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.torlelor.uconnectmobile.R;
import com.torlelor.uconnectmobile.library.Album;
import com.torlelor.uconnectmobile.library.Artist;
import com.torlelor.uconnectmobile.library.MediaLibrary;
import com.torlelor.uconnectmobile.library.MusicServiceManager;
import com.torlelor.uconnectmobile.library.Track;
import com.torlelor.uconnectmobile.settings.MediaPlayerFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

@SuppressLint("ValidFragment")
public class ArtistAlbumListFragment extends MediaSearchDetailFragment {

    private Artist artist;
    /**
     * Sorted and holding only albums with songs, so its index equals the image row index.
     */
    private List<Album> albums;
    /**
     * The sorted tracks of the album loaded last, replaced on every album load.
     */
    List<Track> tracks;
    MediaLibrary trackSource;
    private int totalDuration;

    public ArtistAlbumListFragment() {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View itemView, int position, long id)
    {
        super.onItemClick(parent, itemView, position, id);

        // The parent tells the two lists apart: image rows pick an album and text rows pick a
        // track.
        if (parent == imageList) {

            // Clears every row first so that only the clicked album stays highlighted.
            for (int item = 0; item < imageAdapter.getCount(); item++) {
                SectionRow Item = imageAdapter.getItem(item);
                Item.selected = false;
            }

            SectionRow Item = imageAdapter.getItem(position);
            Item.selected = true;
            imageAdapter.notifyDataSetChanged();
            // The position indexes albums directly because empty albums were removed from the list
            // along with their rows.
            showAlbum(albums.get(position));
        }
        else {
            // The position is a valid track index because the text rows were built from the sorted
            // tracks in the same order.
            playbackController.setTrackList(tracks);
            playbackController.resetToIndex(position);
            SearchRowItem item = textAdapter.getItem(position);
            item.playing = true;
            playbackController.play();
            getNavigator().navigateTo(MediaPlayerFragment.class);
            textAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view,savedInstanceState);
        // Used by LoadSelectedAlbumTask; the album task creates its own library instance instead.
        trackSource = MusicServiceManager.getInstance().createLibrary(getActivity());
        toggleImageLoader(true, false);
        toggleTextLoader(true, false);
        rightText.setText(artist.getName());

        new LoadArtistAlbumsTask().execute();
    }

    private class LoadArtistAlbumsTask extends AsyncTask<Void, Void, List<SectionRow>>
    {
        private final Activity activity = getActivity();
        @Override
        protected List<SectionRow> doInBackground(Void... voids) {
            List<SectionRow> albumRows = new ArrayList<>();

            MediaLibrary library = MusicServiceManager.getInstance().createLibrary(activity);

            // A null result yields no rows, and onPostExecute then only hides the text loader.
            albums = library.getAlbumsByArtistId(artist.getId());
            if (albums != null) {
                // Uses the natural ordering of Album, and the image rows follow it.
                Collections.sort(albums);

                // Albums without songs get no row and leave the list too, so a row's index is its album's.
                for (Iterator<Album> empty = albums.iterator(); empty.hasNext(); ) {
                    if (empty.next().getNumberOfSongs() <= 0) {
                        empty.remove();
                    }
                }
                for (Album album : albums) {
                    if (album.getNumberOfSongs() > 0) {
                        // Row text is the song count plus the upper-cased section label; the
                        // selected flag marks the album of the track now playing.
                        albumRows.add(new SectionRow(album.getCoverImage(), album.getNumberOfSongs() + " " + activity.getString(R.string.media_song_search_section).toUpperCase(), isCurrentAlbum(album)));
                    }
                }
            }

            return albumRows;
        }

        @Override
        protected void onPostExecute(List<SectionRow> albumRows) {
            imageAdapter.clear();
            imageAdapter.addAll(albumRows);
            toggleImageLoader(false, true);

            // Finds the first row flagged as the playing album. For example, with three rows and
            // the second flagged, selectIndex ends at 1; with none flagged it reaches 3, the size.
            int selectIndex = 0;
            Iterator<SectionRow> iterRows = albumRows.iterator();
            while (iterRows.hasNext()) {
                SectionRow next = iterRows.next();
                if (next.selected)
                    break;
                selectIndex++;
            }
            // Select the first album when none of them is playing
            if (selectIndex == albumRows.size())
                selectIndex = 0;

            // With no albums (null or empty), selectIndex 0 is not below the size, so no row is
            // selected and only the loader is hidden.
            if (albums != null && selectIndex < albums.size()) {
                imageAdapter.getItem(selectIndex).selected = true;
                showAlbum(albums.get(selectIndex));
            } else
                toggleTextLoader(false, true);

            imageAdapter.notifyDataSetChanged();
        }
    }

    public void setArtist(Artist artist) {
        this.artist = artist;
    }

    private void showAlbum(Album album)
    {
        // The header shows the album name at once, before its tracks arrive.
        headerText.setText(album.getName());
        toggleTextLoader(false, true);
        new LoadSelectedAlbumTask().execute(album);
    }

    @Override
    public void onTrackStarted(final Track current) {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // Text rows and tracks share order; rows past the end of tracks are skipped, since
                // tracks may already hold a newly loaded album whose rows are not shown yet.
                for (int t = 0; t < textAdapter.getCount() && t < tracks.size(); t++) {
                    textAdapter.getItem(t).playing = isCurrentTrack(tracks.get(t));
                }
                textAdapter.notifyDataSetChanged();
            }
        }.execute();
    }

    private class LoadSelectedAlbumTask extends AsyncTask<Album, Void, List<SearchRowItem>>
    {
        @Override
        protected List<SearchRowItem> doInBackground(Album... albums)
        {
            Album album = albums[0];
            List<SearchRowItem> rows = new ArrayList<SearchRowItem>();
            tracks = trackSource.getTracksByAlbum(album);

            // Uses the natural ordering of Track; text rows and click indexes rely on this same
            // order.
            Collections.sort(tracks);

            // Reset so that switching albums does not add to the previous album's sum.
            totalDuration = 0;
            for (Track track : tracks) {
                rows.add(new SearchRowItem(""+track.getId(), track.getTitle(), formatDuration(track.getDuration()), isCurrentTrack(track)));
                totalDuration += track.getDuration();
            }

            return rows;
        }

        @Override
        protected void onPostExecute(List<SearchRowItem> rows) {
            textAdapter.clear();
            textAdapter.addAll(rows);
            textAdapter.notifyDataSetChanged();
            durationLabel.setText(formatDuration(totalDuration));
            toggleTextLoader(false, true);
        }
    }
}
