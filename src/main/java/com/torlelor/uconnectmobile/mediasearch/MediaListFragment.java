/*
 * Shows a two-level USB browse for the entry given through setSelection, which must be called
 * before the view is created. The USB list helper searches selectedId, and its container items
 * fill the image list; picking one, by tap or automatically, searches the detail helper, whose
 * non-container items fill the text list. Tapping a text row asks DraleLixControl to use that item
 * and opens the player. Both helpers are subscribed in onViewCreated, unsubscribed in
 * onDestroyView, and report through onItemsLoaded, which tells them apart by identity.
 */
package com.torlelor.uconnectmobile.mediasearch;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;

import com.torlelor.dquidmiddleware.utils.Constants;
import com.torlelor.uconnectmobile.dquiddevice.DraleLixControl;
import com.torlelor.uconnectmobile.dquiddevice.list.ListHelper;
import com.torlelor.uconnectmobile.dquiddevice.list.ListItem;
import com.torlelor.uconnectmobile.dquiddevice.list.ListListener;
import com.torlelor.uconnectmobile.library.Track;
import com.torlelor.uconnectmobile.settings.MediaPlayerFragment;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class MediaListFragment extends MediaSearchDetailFragment implements ListListener {

  /**
   * Container entries shown in the image list, index-aligned with the imageAdapter rows and
   * rebuilt on each container load.
   */
  protected List<ListItem> selectedEntries;
  /**
   * Playable entries shown in the text list, index-aligned with the textAdapter rows.
   */
  protected List<ListItem> browseEntries;
  protected String selectedId;
  protected String selectedTitle;
  /**
   * Set when the container list arrives; together with primaryLoaded it gates image-list taps.
   */
  protected boolean secondaryLoaded = false;
  /**
   * Set when a detail list arrives and reset by selectEntry, so image taps are ignored while a
   * detail search is pending.
   */
  protected boolean primaryLoaded = false;

  /**
   * True only when the audio source is 6 and the car's current track metadata has an album equal
   * to id, ignoring case. With no metadata it is false.
   */
  protected boolean matchesCurrentId(String id) {
    boolean result = false;
    if (DraleLixControl.getInstance().getAudioSource() == Constants.AudioSource.USB) {
      if (DraleLixControl.getInstance().getNowPlayingState().getMetadata() != null) {
        result  = (DraleLixControl.getInstance().getNowPlayingState().getMetadata().album.equalsIgnoreCase(id));
      }
    }
    return result;
  }

  /**
   * Like matchesCurrentId, but it compares key against the current track's title or file,
   * ignoring case.
   */
  protected boolean matchesCurrentEntry(String key) {
    return DraleLixControl.getInstance().getAudioSource() == Constants.AudioSource.USB &&
            DraleLixControl.getInstance().getNowPlayingState().getMetadata() != null &&
            (DraleLixControl.getInstance().getNowPlayingState().getMetadata().title.equalsIgnoreCase(key)
              || DraleLixControl.getInstance().getNowPlayingState().getMetadata().file.equalsIgnoreCase(key));

  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    DraleLixControl.getInstance().getUsbListHelper().removeListener(this);
    DraleLixControl.getInstance().getUsbDetailListHelper().removeListener(this);
  }

  @Override
  public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
    if (parent == imageList) {

      if (!secondaryLoaded || !primaryLoaded) {
        return;
      }

      for (int i = 0; i < imageAdapter.getCount(); i++) {
        imageAdapter.getItem(i).selected = false;
      }
      imageAdapter.getItem(position).selected = true;
      imageAdapter.notifyDataSetChanged();

      // The position indexes selectedEntries because populateSelected adds each container and its
      // row together.
      selectEntry(selectedEntries.get(position).identifier, selectedEntries.get(position).name);

    } else {
      // Same alignment: populateBrowse adds each entry to browseEntries together with its text
      // row.
      DraleLixControl.getInstance().useListViewItem(browseEntries.get(position).identifier, null);
      getNavigator().navigateTo(MediaPlayerFragment.class);
    }
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    toggleImageLoader(true,false);
    toggleTextLoader(true,false);
    DraleLixControl.getInstance().getUsbListHelper().addListener(this);
    DraleLixControl.getInstance().getUsbDetailListHelper().addListener(this);
    // Only the container search starts here; the detail search follows from onItemsLoaded through
    // selectEntry.
    DraleLixControl.getInstance().getUsbListHelper().search(selectedId);
    durationLabel.setText("");
    rightText.setText(selectedTitle);
  }

  private void selectEntry(String identifier, String name) {
    headerText.setText(name);
    for(int i = 0; i < selectedEntries.size(); i++) {
      // Highlights only the row whose identifier matches, ignoring case, and clears the others.
      imageAdapter.getItem(i).selected = identifier.equalsIgnoreCase(selectedEntries.get(i).identifier);
    }
    primaryLoaded = false;
    toggleTextLoader(true,true);
    DraleLixControl.getInstance().getUsbDetailListHelper().search(identifier);
  }

  public void setSelection(String selectedId, String selectedTitle) {
    this.selectedId = selectedId;
    this.selectedTitle = selectedTitle;
  }

  @Override
  public void onTrackStarted(final Track newTrack) {

    new AsyncTask<Void, Void, Void>() {
      protected Void doInBackground(Void[] params) {

        for (int i = 0; i < textAdapter.getCount(); i++) {
            try {
            // A row whose lookup throws keeps its previous playing flag.
            textAdapter.getItem(i).playing = matchesCurrentEntry(browseEntries.get(i).name);
          } catch(Exception e) {

          }
        }
        return null;
      }

      protected void onPostExecute(Void item) {
        textAdapter.notifyDataSetChanged();
      }

    }.execute();

  }

  @Override
  public void onCreated(ListHelper helper) {

  }

  @Override
  public void onItemsLoaded(final ListHelper helper, final ArrayList<ListItem> items, String parentId) {

    // Container results for another parent are dropped, e.g. selectedId A with parentId B; a null
    // parentId or selectedId lets them through, and detail results are never filtered.
    if (helper == DraleLixControl.getInstance().getUsbListHelper() && parentId != null) {
      if (selectedId != null && !parentId.equalsIgnoreCase(selectedId)) return;
    }

    // Posted to the UI thread because adapters and loader views are changed inside.
    getActivity().runOnUiThread(new Runnable() {
      @Override
      public void run() {
        if (helper == DraleLixControl.getInstance().getUsbDetailListHelper()) {
          populateBrowse(items);
        } else {
          populateSelected(items);
        }

        if (helper == DraleLixControl.getInstance().getUsbDetailListHelper()) {
          primaryLoaded = true;
          toggleTextLoader(false, true);
        } else {
          secondaryLoaded = true;
          toggleImageLoader(false, true);
          if (selectedEntries.size() > 0) {
            // Picks the first container whose name is the current album; with three entries and a
            // match at index 1, that entry is selected.
            int i = 0;
            for (ListItem entry : selectedEntries) {

              if (matchesCurrentId(entry.name)) {
                break;
              }
              i++;
            }
            // fall back to the first entry when none is the current one
            if (i >= selectedEntries.size()) {
              i = 0;
            }
            ListItem entry = selectedEntries.get(i);
            selectEntry(entry.identifier, entry.name);
          } else {
            // No containers means no detail search was started, so the text loader is hidden here.
            toggleTextLoader(false, true);
          }
        }
      }
    });

  }

  private void populateSelected(ArrayList<ListItem> items) {
    List<SectionRow> texts = new ArrayList<SectionRow>();
    selectedEntries = new ArrayList<ListItem>();
    SectionRow highlighted;
    for (ListItem entry : items) {

      // Only containers go to the image list; their rows carry empty text and only the highlight
      // flag.
      if (entry.isContainer) {
        selectedEntries.add(entry);
        highlighted = new SectionRow("","",matchesCurrentId(entry.name));
        texts.add(highlighted);
      }
    }

    imageAdapter.clear();
    imageAdapter.addAll(texts);
    imageAdapter.notifyDataSetChanged();
  }

  private void populateBrowse(ArrayList<ListItem> items) {
    // the leading entry is not listed
    if (items.size() > 0) {
      items.remove(0);
    }
    
    browseEntries = new ArrayList<ListItem>();
    List<SearchRowItem> texts = new ArrayList<SearchRowItem>();
    SearchRowItem text;
    for (ListItem entry : items) {
      // Only non-container entries become playable rows, each highlighted when its name matches
      // the current title or file.
      if (!entry.isContainer) {
        browseEntries.add(entry);
        text = new SearchRowItem(entry.identifier, entry.name, "", matchesCurrentEntry(entry.name));
        texts.add(text);
      }
    }

    textAdapter.clear();
    textAdapter.addAll(texts);
    textAdapter.notifyDataSetChanged();
  }

  @Override
  public void onItemsUpdated(ListHelper helper, ArrayList<ListItem> items, String parentId) {

  }
}
