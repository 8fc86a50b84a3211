/*
 * Lists the children of one folder from the USB list helper, and setParentId and setParentName
 * should be called before the view is created. onViewCreated registers the fragment as a listener
 * and requests the parent's items. onItemsLoaded filters the results by parent and, on the UI
 * thread, starts LoadTracksTask, which drops the first item and builds rows whose index points
 * into tracks. A click opens a nested TrackListFragment for a container or plays the item and
 * opens the player screen. Track-start events recompute the selected flags against the now-playing
 * state.
 */
package com.torlelor.uconnectmobile.mediasearch;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;

import com.torlelor.uconnectmobile.dquiddevice.DraleLixControl;
import com.torlelor.uconnectmobile.dquiddevice.list.ListHelper;
import com.torlelor.uconnectmobile.dquiddevice.list.ListItem;
import com.torlelor.uconnectmobile.dquiddevice.list.ListListener;
import com.torlelor.uconnectmobile.library.Track;
import com.torlelor.uconnectmobile.settings.MediaPlayerFragment;

import java.util.ArrayList;
import java.util.List;

public class TrackListFragment extends SearchListFragment implements ListListener {
    /**
     * When null, onItemsLoaded accepts items loaded for any parent.
     */
    protected String parentId;
    protected String parentName;
    /**
     * The loaded items minus the first one; a row's index field points into this list.
     */
    protected List<ListItem> tracks;
    /**
     * Set on the UI thread once items arrive; clicks before then are ignored.
     */
    protected boolean loaded =false;

    @Override
    public void onTrackStarted(final Track track) {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                // Rows beyond the end of tracks are skipped; each remaining row's flag is
                // recomputed from its item's name.
                for (int t = 0; t < adapter.getCount(); t++) {
                    if (t < tracks.size()) {
                        adapter.getItem(t).selected =
                                isDownloaded(tracks.get(adapter.getItem(t).index).name);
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

    protected boolean isDownloaded(String id) {
        // Asks the now-playing state whether the given string is the current track; callers pass
        // item names.
        return DraleLixControl.getInstance().getNowPlayingState().isCurrentTrack(id);
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public void setParentName(String parentName) {
        this.parentName = parentName;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters so that later loads no longer reach this fragment once its view is gone.
        DraleLixControl.getInstance().getUsbListHelper().removeListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        if (!this.loaded)
            return;

        // The exact class comparison means rows of any subclass of SearchResultItem do nothing.
        if (adapter.getItem(position).getClass() == SearchResultItem.class) {
            SearchResultItem result = adapter.getItem(position);
            // Folders open a nested list, other items are played directly
            if(tracks.get(result.index).isContainer){
                // The nested list gets the same callback, so every deeper level navigates the same
                // way.
                TrackListFragment frag = new TrackListFragment();
                frag.setParentId(tracks.get(result.index).identifier);
                frag.setParentName(tracks.get(result.index).name);
                frag.setCallback(callback);
                callback.onSelected(frag, this);
            }else{
                DraleLixControl.getInstance().useListViewItem(tracks.get(result.index).identifier, null);
                getNavigator().navigateTo(MediaPlayerFragment.class);
            }
        }
    }

    @Override
    public void onCreated(ListHelper helper) {

    }

    @Override
    public void onItemsLoaded(ListHelper helper, final ArrayList<ListItem> items, String parent) {
        // Ignore results loaded for another parent
        if(parent!=null && parentId!=null && !parent.equalsIgnoreCase(parentId))
            return;
        // Switches to the UI thread so that the loaded flag is set and the AsyncTask is started
        // there.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loaded=true;
                new LoadTracksTask().execute(items);
                // The loader is hidden right away, while the rows arrive once the task finishes.
                toggleTextLoader(false, true);
            }
        });

    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        toggleTextLoader(true, false);
        title.setText(parentName);
        DraleLixControl.getInstance().getUsbListHelper().addListener(this);
        // Results come back through onItemsLoaded.
        DraleLixControl.getInstance().getUsbListHelper().search(parentId);

    }

    @Override
    public void onItemsUpdated(ListHelper helper, ArrayList<ListItem> items, String parent) {

    }


    private  class  LoadTracksTask extends AsyncTask<ArrayList<ListItem>,Void,List<SearchResultItem>>{

        @Override
        protected List<SearchResultItem> doInBackground(ArrayList<ListItem>... params) {

            List<SearchResultItem> results = new ArrayList<>();

            // Keeps the passed list itself, so the removal below changes that list too.
            tracks = params[0];
            // The first entry of the loaded list is not shown
            if(tracks.size()>0)
                tracks.remove(0);
            int ix=0;
            for(ListItem item : tracks ){
                // ix equals the item's position in tracks after the removal. For example, loaded
                // [h, a, b] becomes tracks [a, b] with row indexes 0 and 1.
                SearchResultItem res = new SearchResultItem(0L,ix,item.name,"",isDownloaded(item.name));
                results.add(res);
                ix++;
            }

            return results;
        }

        @Override
        protected void onPostExecute(List<SearchResultItem> searchResultItems) {
           showResults(searchResultItems);
        }
    }

}
