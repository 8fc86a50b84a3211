/*
 * Browses USB folders: container entries get a folder icon, tapping a container opens another
 * instance filtered by that entry's identifier, and tapping any other entry plays it and opens the
 * media player. A row counts as playing when it matches the now-playing metadata while the audio
 * source is USB.
 */
package com.torlelor.uconnectmobile.mediasearch;

import android.view.View;
import android.widget.AdapterView;

import com.torlelor.dquidmiddleware.utils.Constants;
import com.torlelor.uconnectmobile.R;
import com.torlelor.uconnectmobile.dquiddevice.DraleLixControl;
import com.torlelor.uconnectmobile.dquiddevice.messages.TrackInfo;
import com.torlelor.uconnectmobile.settings.MediaPlayerFragment;

import java.util.List;

public class UsbFoldersFragment extends UsbListSearchFragment {
	@Override
	protected void showResults(final List<SearchResultItem> searchResult) {

		// Row i matches results entry i, since both come from the same sorted list; the size check
		// skips rows beyond the list passed in.
		for (int i = 0; i < results.size(); i++) {
			if (results.get(i).isContainer && i < searchResult.size()) {
				searchResult.get(i).iconResId = R.drawable.ic_media_search_folder_pressed;
			}
		}

		super.showResults(searchResult);

	}

	@Override
	protected boolean isPlaying(final String name) {

		final TrackInfo ti = DraleLixControl.getInstance().getNowPlayingState()
				.getMetadata();

		// The file name match is a case-insensitive substring test and the others are
		// case-insensitive equality; for example, name "rock" matches file "/music/Rock/a.mp3" or
		// genre "Rock".
		return DraleLixControl.getInstance().getAudioSource() == Constants.AudioSource.USB
				&& ti != null
				&& (ti.file.toLowerCase().contains(name.toLowerCase())
						|| ti.folder.equalsIgnoreCase(name)
						|| ti.author.equalsIgnoreCase(name)
						|| ti.title.equalsIgnoreCase(name) || ti.genre
							.equalsIgnoreCase(name));

	}

	@Override
	public void onItemClick(final AdapterView<?> adapterView, final View view,
			final int position, final long l) {

		// Clicks are ignored until the first item list has arrived.
		if (!ready) {
			return;
		}

		if (adapter.getItem(position).getClass() == SearchResultItem.class) {
			final SearchResultItem item = (SearchResultItem) adapter
					.getItem(position);

			// A container pushes a new fragment of this class, filtered by its identifier and
			// sharing the selection listener. A leaf entry is played and the player screen opens.
			if (results.get(item.index).isContainer) {
				final UsbFoldersFragment next_fragment = new UsbFoldersFragment();
				next_fragment.setFilter(results.get(item.index).identifier);
				next_fragment.setSelectionListener(selectionListener);

				selectionListener.onSelected(next_fragment, this);

			} else {
				DraleLixControl.getInstance().useListViewItem(
						results.get(item.index).identifier, null);

				getNavigator().navigateTo(MediaPlayerFragment.class);
			}
		}

	}
}
