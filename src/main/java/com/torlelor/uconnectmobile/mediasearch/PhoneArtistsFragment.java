/*
 * Loads the artist library on a background task, turns it into result rows for showResults, and
 * keeps listArtist so later clicks and track changes can find each row's Artist by id.
 * onViewCreated starts the load only when the shared adapter is empty, so a recreated view reuses
 * the rows it already has. onTrackStarted recomputes each row's selected flag off the main thread
 * and redraws on it.
 */
package com.torlelor.uconnectmobile.mediasearch;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;

import com.torlelor.uconnectmobile.R;
import com.torlelor.uconnectmobile.library.Artist;
import com.torlelor.uconnectmobile.library.MusicServiceManager;
import com.torlelor.uconnectmobile.library.Track;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows artists with at least one track. A click opens that artist's album list through
 * selectionListener.
 */
public class PhoneArtistsFragment extends SectionedListFragment {

    private List<Artist> listArtist;


    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        super.onItemClick(adapterView, view, i, l);

        // Only result rows navigate. Matching is by id because a row's index counts only artists
        // with tracks, so it need not equal the artist's place in listArtist.
        if (adapter.getItem(i).getClass() == SearchResultItem.class) {

            SearchResultItem sri = (SearchResultItem) adapter.getItem(i);
            for (Artist a : listArtist) {
                if (a.getId() == sri.getId()) {
                    ArtistAlbumListFragment f = new ArtistAlbumListFragment();
                    f.setArtist(a);

                    // selectionListener must have been set through setSelectionListener before a row is clicked.
                    selectionListener.onSelected(f, this);

                    break;
                }
            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter outlives the view, so existing rows are shown at once without the fade
        // instead of being reloaded.
        if (adapter.getCount() <= 0) {
            setLoading(true, false);
            new AlbumLoadTask().execute();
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
                // Flags are set on the worker thread; only the notifyDataSetChanged in
                // onPostExecute redraws them.
                for (int i = 0; i < adapter.getCount(); i++) {

                    if (adapter.getItem(i).getClass() == SearchResultItem.class) {
                        SearchResultItem sri = (SearchResultItem) adapter.getItem(i);
                        for (Artist a : listArtist) {
                            if (a.getId() == sri.getId()) {
                                sri.selected = isCurrentArtist(a);
                                break;
                            }
                        }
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

    private class AlbumLoadTask extends AsyncTask<Void, Void, List<SearchResultItem>> {
        /**
         * Captured when the task is built in onViewCreated, so doInBackground uses this reference
         * instead of calling getActivity off the main thread.
         */
        private final Activity activity = getActivity();
        @Override
        protected List<SearchResultItem> doInBackground(Void... voids) {
            // listArtist is replaced here on the worker thread, before any row exists to click.
            listArtist = MusicServiceManager.getInstance().createLibrary(activity).getArtists();

            List<SearchResultItem> results = new ArrayList<>();
            int i = 0;
            for (Artist a: listArtist) {
                if (a.getNumberOfTracks() > 0) {
                    StringBuilder sb = new StringBuilder();
                    // The description is the album count followed by the lower-cased section
                    // label; 3 and a label "Albums" give "3 albums".
                    sb.append(a.getNumberOfAlbums()).append(" ").append(activity.getString(R.string.media_album_search_section).toLowerCase());
                    results.add(new SearchResultItem(a.getId(), i, a.getName(), sb.toString(), isCurrentArtist(a)));
                    i++;
                }
            }

            return results;
        }

        @Override
        protected void onPostExecute(List<SearchResultItem> results) {
            // showResults inserts the letter headers, and setLoading then fades the list in over
            // 200 ms.
            showResults(results);
            setLoading(false, true);
        }
    }
}
