/*
 * Lists the device's USB artist entries and marks a row as playing when the device reports USB as
 * its audio source and the now-playing author equals the row name, ignoring case. A click on a
 * container row pushes a MediaListFragment, set to that entry's identifier and name, through the
 * selection listener. A click on any other entry hands that entry's identifier to the device.
 */
package com.torlelor.uconnectmobile.mediasearch;

import android.view.View;
import android.widget.AdapterView;

import com.torlelor.dquidmiddleware.utils.Constants;
import com.torlelor.uconnectmobile.dquiddevice.DraleLixControl;
import com.torlelor.uconnectmobile.dquiddevice.messages.TrackInfo;

public class UsbArtistsFragment extends UsbListSearchFragment {
	@Override
	protected boolean isPlaying(final String name) {

		final TrackInfo ti = DraleLixControl.getInstance().getNowPlayingState()
				.getMetadata();

		if (DraleLixControl.getInstance().getAudioSource() == Constants.AudioSource.USB
				&& ti != null) {

			// Example: a now-playing author "Queen" makes the row "queen" show as playing. With
			// another source or no metadata, no row is marked.
			return ti.author.equalsIgnoreCase(name);

		} else {
			return false;
		}

	}

	@Override
	public void onItemClick(final AdapterView<?> adapterView, final View view,
			final int position, final long l) {

		// Clicks are ignored until onItemsLoaded has run.
		if (!ready) {
			return;
		}

		// item.index points into results, the sorted list the rows were built from. Containers
		// open a MediaListFragment; other entries go to the device.
		if (adapter.getItem(position).getClass() == SearchResultItem.class) {
			final SearchResultItem item = (SearchResultItem) adapter
					.getItem(position);

			if (results.get(item.index).isContainer) {
				final MediaListFragment next_fragment = new MediaListFragment();
				next_fragment.setSelection(results.get(item.index).identifier,
						results.get(item.index).name);
				selectionListener.onSelected(next_fragment, this);
			} else {
				DraleLixControl.getInstance().useListViewItem(
						results.get(item.index).identifier, null);
			}
		}
	}

}
