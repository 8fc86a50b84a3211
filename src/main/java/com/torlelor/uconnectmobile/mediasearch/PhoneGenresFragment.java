/*
 * Lists every genre of the library in sorted order as result rows described by track count and a
 * label. A genre is marked selected when any of its tracks is the current one. onViewCreated
 * starts the background load only when the shared adapter is empty. songGroups keeps the sorted
 * list, so onTrackStarted can recompute selection flags on a worker thread and then redraw on the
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
import com.torlelor.uconnectmobile.library.Genre;
import com.torlelor.uconnectmobile.library.MusicServiceManager;
import com.torlelor.uconnectmobile.library.Track;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PhoneGenresFragment extends SectionedListFragment {

    private List<Genre> songGroups;

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Defers to SectionedListFragment, whose handler has an empty body, so genre rows open
        // nothing.
        super.onItemClick(adapterView, view, i, l);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (adapter.getCount() <= 0) {
            setLoading(true, false);
            new SongGroupLoadTask().execute();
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

                    // Every genre becomes a row, so a row's index is its position in songGroups
                    // and can be used directly.
                    if (adapter.getItem(i).getClass() == SearchResultItem.class) {
                        ((SearchResultItem) adapter.getItem(i)).selected = hasSelectedItem(songGroups.get(((SearchResultItem) adapter.getItem(i)).index));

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
     * True as soon as any track of g is current; a genre with no tracks yields false.
     */
    private boolean hasSelectedItem(Genre g) {
        boolean isSel = false;
        for (Track tr: g.getTracks()) {
            if (isCurrentTrack(tr)) {
                isSel = true;
                break;
            }
        }
        return isSel;
    }

    private class SongGroupLoadTask extends AsyncTask<Void, Void, List<SearchResultItem>> {
        private final Activity activity = getActivity();
        @Override
        protected List<SearchResultItem> doInBackground(Void... voids) {
            songGroups = MusicServiceManager.getInstance().createLibrary(activity).getGenres();
            // Sorting uses Genre's natural order. showResults starts a new header each time the
            // first letter changes, so the headers follow this order.
            Collections.sort(songGroups);


            List<SearchResultItem> results = new ArrayList<>();
            int i = 0;
            for (Genre g : songGroups) {
                boolean isSel = hasSelectedItem(g);
                // The description is the track count, a space and the label, for example "12 "
                // followed by the label.
                results.add(new SearchResultItem(g.getId(), i, g.getName(), g.getTracks().size() + " " + activity.getString(R.string.media_song_search_section), isSel));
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
