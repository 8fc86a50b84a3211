/*
 * Playlist variant of the USB list: it handles clicks like TrackListFragment but uses the
 * inherited results list and ready flag, and it sets a playlist-specific empty-list text.
 */
package com.torlelor.uconnectmobile.mediasearch;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;

import com.torlelor.uconnectmobile.R;
import com.torlelor.uconnectmobile.dquiddevice.DraleLixControl;
import com.torlelor.uconnectmobile.settings.MediaPlayerFragment;

public class UsbPlaylistsFragment extends UsbListSearchFragment {

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Clicks are ignored until the inherited ready flag is set.
        if (!this.ready)
            return;

        // The class comparison is exact, so only plain SearchResultItem rows react; their index
        // points into results.
        if (adapter.getItem(position).getClass() == SearchResultItem.class) {
            SearchResultItem result = (SearchResultItem) adapter.getItem(position);

            // Folders open a nested list, other items are played directly
            if(results.get(result.index).isContainer){
                // The playlist's identifier becomes the nested list's parent, so its entries are
                // loaded through the USB list helper.
                TrackListFragment frag = new TrackListFragment();
                frag.setParentId(results.get(result.index).identifier);
                frag.setParentName(results.get(result.index).name);
                frag.setCallback(selectionListener);
                selectionListener.onSelected(frag, this);
            }else{
                DraleLixControl.getInstance().useListViewItem(results.get(result.index).identifier, null);
                getNavigator().navigateTo(MediaPlayerFragment.class);
            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view,savedInstanceState);
        // Set after the base view setup so that an empty result shows the playlist message.
        noResultText.setText(R.string.no_playlist);
    }
}
