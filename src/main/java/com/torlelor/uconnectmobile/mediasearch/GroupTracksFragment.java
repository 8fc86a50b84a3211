/*
 * Lists the tracks of one Playlist given through setGroup, which must be called before the view is
 * created because the title and the loader read it. LoadArtistsTask builds one row per track in
 * list order, and that order lets a clicked position and the loop in onTrackStarted index both the
 * rows and the track list. A click hands the whole list to playbackController starting at that
 * index, plays, and opens the player.
 */
package com.torlelor.uconnectmobile.mediasearch;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.torlelor.uconnectmobile.library.Playlist;
import com.torlelor.uconnectmobile.library.Track;
import com.torlelor.uconnectmobile.settings.MediaPlayerFragment;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class GroupTracksFragment extends SearchListFragment {

  private List<Track> items;
  private Playlist group;

  private int totalDuration;

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position,
      long id) {
    super.onItemClick(parent, view, position, id);

    SearchResultItem selected = adapter.getItem(position);
    selected.selected = true;

    // The position equals the track index because rows were built in getTracks order; e.g. the
    // third row starts playback at index 2.
    playbackController.setTrackList(group.getTracks());
    playbackController.resetToIndex(position);
    adapter.notifyDataSetChanged();
    playbackController.play();
    getNavigator().navigateTo(MediaPlayerFragment.class);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    new ArrayList<SearchResultItem>();

    title.setText(group.getName());

    new LoadArtistsTask().execute();
  }

  public void setGroup(Playlist group) {
    this.group = group;
  }

  @Override
  public void onTrackStarted(final Track newTrack) {

    new AsyncTask<Void, Void, Void>() {
      protected Void doInBackground(Void[] params) {

        for (int i = 0; i < adapter.getCount(); i++) {
          SearchResultItem item = adapter.getItem(i);
          // Row i is matched to items.get(i), so this relies on the rows and the track list
          // keeping the same order.
          item.selected = isCurrentTrack(items.get(i));
        }
        return null;
      }

      protected void onPostExecute(Void item) {
        adapter.notifyDataSetChanged();
      }

    }.execute();

  }

  private class LoadArtistsTask extends
      AsyncTask<Void, Void, List<SearchResultItem>> {

    protected List<SearchResultItem> doInBackground(Void[] params) {
      List<SearchResultItem> items = new ArrayList<SearchResultItem>();

      // Kept in the field so onTrackStarted can map rows back to tracks.
      GroupTracksFragment.this.items = group.getTracks();

      int i = 0;
      for (Track track : GroupTracksFragment.this.items) {
        items.add(new SearchResultItem(track.getId(), i++, track.getTitle(),
            BaseSearchFragment.formatDuration(track.getDuration()), isCurrentTrack(track)));
        totalDuration += track.getDuration();
      }

      return items;
    }

    protected void onPostExecute(List<SearchResultItem> items) {

      GroupTracksFragment.this.showResults(items);

    }

  }

}
