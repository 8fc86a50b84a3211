/*
 * Shows every track of the library, sorted, as rows titled by track title and described by
 * formatted duration. A click makes the whole sorted list the play queue, starts at the clicked
 * row and opens the player screen. onTrackStarted refreshes each row's selected flag in the
 * background and redraws on the main thread. trackTracks, filled by the load task, is the list
 * that row indexes point into.
 */
package com.torlelor.uconnectmobile.mediasearch;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;

import com.torlelor.uconnectmobile.library.Album;
import com.torlelor.uconnectmobile.library.MusicServiceManager;
import com.torlelor.uconnectmobile.library.Track;
import com.torlelor.uconnectmobile.settings.MediaPlayerFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PhoneTracksFragment extends SectionedListFragment {

    private List<Track> trackTracks;

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        super.onItemClick(adapterView, view, i, l);

        if (adapter.getItem(i).getClass() == SearchResultItem.class) {

            SearchResultItem sri = (SearchResultItem) adapter.getItem(i);

            // setTracks comes before setCurrentIndex because sri.index points into trackTracks,
            // which holds every track in row order.
            SelectionManager.setTracks(trackTracks);
            SelectionManager.setCurrentIndex(sri.index);
            // The row is flagged and redrawn here without waiting for onTrackStarted.
            sri.selected = true;
            adapter.notifyDataSetChanged();
            SelectionManager.play();
            getNavigator().navigateTo(MediaPlayerFragment.class);

        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Rows kept in the shared adapter are reused; the load runs only for an empty adapter.
        if (adapter.getCount() <= 0) {
            setLoading(true, false);
            new ArtistLoadTask().execute();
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
                    // Every track has a row, so the row's index reads trackTracks directly.
                    if (adapter.getItem(i).getClass() == SearchResultItem.class) {
                        ((SearchResultItem) adapter.getItem(i)).selected = isCurrentTrack(trackTracks.get(((SearchResultItem) adapter.getItem(i)).index));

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

    private class ArtistLoadTask extends AsyncTask<Void, Void, List<SearchResultItem>> {
        @Override
        protected List<SearchResultItem> doInBackground(Void... voids) {
            // Here getActivity is called on the worker thread, and the list is then sorted by
            // Track's natural order so headers follow it.
            trackTracks = MusicServiceManager.getInstance().createLibrary(getActivity()).getTracksByAlbum((Album) null);
            Collections.sort(trackTracks);
            List<SearchResultItem> results = new ArrayList<>();
            int i = 0;
            for (Track t : trackTracks) {

                // Index i matches the track's position in the sorted trackTracks.
                results.add(new SearchResultItem(t.getId(), i, t.getTitle(), BaseSearchFragment.formatDuration(t.getDuration()), isCurrentTrack(t)));
                i++;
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
