/*
 * Loads playlists on a background task, keeps them in listPlaylists, and shows the non-empty ones
 * as rows described by track count and an upper-cased label. A click passes a GroupTracksFragment,
 * set to the chosen playlist and given the same selection listener, to selectionListener.
 * onTrackStarted re-flags each row through hasSelectedItem on a worker thread, then redraws on the
 * main thread.
 */
package com.torlelor.uconnectmobile.mediasearch;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;

import com.torlelor.uconnectmobile.R;
import com.torlelor.uconnectmobile.library.MusicServiceManager;
import com.torlelor.uconnectmobile.library.Playlist;
import com.torlelor.uconnectmobile.library.Track;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows playlists that have tracks. A click opens a GroupTracksFragment for the chosen group.
 */
public class PhonePlaylistsFragment extends SectionedListFragment {

    private List<Playlist> listPlaylists;

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        super.onItemClick(adapterView, view, i, l);

        // Only result rows open a child screen.
        if (adapter.getItem(i).getClass() == SearchResultItem.class) {

            SearchResultItem sri = (SearchResultItem) adapter.getItem(i);

            GroupTracksFragment f = new GroupTracksFragment();
            // The selection listener is handed on so the child screen can go on navigating.
            f.setCallback(selectionListener);
            f.setGroup(listPlaylists.get(sri.index));
            // The child is fully configured before it is handed to the listener.
            selectionListener.onSelected(f, this);

        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The empty-state text is set before loading, so an empty result shows the
        // playlist-specific message.
        noResultText.setText(R.string.no_playlist);
        // Rows kept in the shared adapter are shown at once; otherwise the list stays hidden while
        // the load runs.
        if (adapter.getCount() <= 0) {
            setLoading(true, false);
            new PlaylistLoadTask().execute();
        }
        else {
            setLoading(false, false);
        }
    }

    @Override
    public void onTrackStarted(Track t) {
        new AsyncTask<Void,Void,Void>(){
            @Override
            protected Void doInBackground(Void... voids) {
                for (int i = 0; i < adapter.getCount(); i++) {

                    if (adapter.getItem(i).getClass() == SearchResultItem.class) {
                        ((SearchResultItem) adapter.getItem(i)).selected = hasSelectedItem(listPlaylists.get(((SearchResultItem) adapter.getItem(i)).index));

                    }
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                adapter.notifyDataSetChanged();
            }
        }.execute();

    }

    /**
     * True as soon as any track of p is current; an empty playlist yields false.
     */
    private boolean hasSelectedItem(Playlist p) {
        boolean isSel = false;
        for (Track tr: p.getTracks()) {
            if (isCurrentTrack(tr)) {
                isSel = true;
                break;
            }
        }
        return isSel;
    }

    private class PlaylistLoadTask extends AsyncTask<Void, Void, List<SearchResultItem>> {
        private final Activity activity = getActivity();
        @Override
        protected List<SearchResultItem> doInBackground(Void... voids) {
            // listPlaylists is replaced here on the worker thread and holds every playlist,
            // including empty ones.
            listPlaylists = MusicServiceManager.getInstance().createLibrary(activity).getPlaylists();

            List<SearchResultItem> results = new ArrayList<>();
            int i = 0;
            for (Playlist p: listPlaylists) {
                // Playlists without tracks get no row and do not advance i.
                if (p.getTracks().size() > 0) {
                    boolean isSel = hasSelectedItem(p);
                    // The label is upper-cased; 5 tracks and a label "songs" give "5 SONGS".
                    results.add(new SearchResultItem(p.getId(), i, p.getName(), p.getTracks().size() + " " + activity.getString(R.string.media_song_search_section).toUpperCase(), isSel));
                    i++;
                }
            }

            return results;
        }

        @Override
        protected void onPostExecute(List<SearchResultItem> results) {
            showResults(results);
            setLoading(false, true);
        }
    }
}
