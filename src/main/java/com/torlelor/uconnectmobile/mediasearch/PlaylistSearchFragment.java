package com.torlelor.uconnectmobile.mediasearch;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;

import com.torlelor.uconnectmobile.R;
import com.torlelor.uconnectmobile.dquiddevice.DraleLixControl;
import com.torlelor.uconnectmobile.settings.MediaPlayerFragment;

/**
 * Playlist browser over the device list. Folder items open a nested TrackListFragment, and any
 * other item starts playback and opens the player.
 */
public class PlaylistSearchFragment extends DeviceListSearchFragment {

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Taps are ignored until ready is set.
        if (!this.ready)
            return;

        // The class comparison is exact, so only plain SearchResultItem rows react; their index
        // points into listItems.
        if (listAdapter.getItem(position).getClass() == SearchResultItem.class) {
            SearchResultItem result = (SearchResultItem) listAdapter.getItem(position);

            // Folders open a nested list, other items are played directly
            if(listItems.get(result.index).isFolder){
                TrackListFragment frag = new TrackListFragment();
                frag.setParentId(listItems.get(result.index).id);
                frag.setParentName(listItems.get(result.index).name);
                frag.setCallback(selectionListener);
                selectionListener.onSelected(frag, this);
            }else{
                DraleLixControl.getInstance().useListViewItem(listItems.get(result.index).id, null);
                getNavigator().navigateTo(MediaPlayerFragment.class);
            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view,savedInstanceState);
        // This runs after super so the playlist empty text replaces whatever the base view set.
        emptyText.setText(R.string.no_playlist);
    }
}
