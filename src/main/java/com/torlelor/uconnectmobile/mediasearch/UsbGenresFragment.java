/*
 * Lists the device's USB genres and marks a row as playing only when the audio source is USB,
 * now-playing metadata exists, and its genre equals the row's genre ignoring case, so "rock"
 * matches "Rock". A click on a loaded genre container drills down to a UsbArtistsFragment that is
 * given this screen's selection listener, so the artist screen can go on navigating.
 */
package com.torlelor.uconnectmobile.mediasearch;

import android.view.View;
import android.widget.AdapterView;

import com.torlelor.dquidmiddleware.utils.Constants;
import com.torlelor.uconnectmobile.dquiddevice.DraleLixControl;
import com.torlelor.uconnectmobile.dquiddevice.messages.TrackInfo;

public class UsbGenresFragment extends UsbListSearchFragment {

	@Override
	protected boolean isPlaying(final String genre) {

		final TrackInfo ti = DraleLixControl.getInstance().getNowPlayingState()
				.getMetadata();

		if (DraleLixControl.getInstance().getAudioSource() == Constants.AudioSource.USB
				&& ti != null) {

			return ti.genre.equalsIgnoreCase(genre);

		} else {
			return false;
		}

	}

	@Override
	public void onItemClick(final AdapterView<?> adapterView, final View view,
			final int position, final long l) {

		if (!ready) {
			return;
		}

		// The exact class check skips section header rows, so a click on a header letter does
		// nothing.
		if (adapter.getItem(position).getClass() == SearchResultItem.class) {
			final SearchResultItem item = (SearchResultItem) adapter
					.getItem(position);

			// A genre container opens UsbArtistsFragment filtered by the container identifier.
			// Other entries go straight to the device.
			if (results.get(item.index).isContainer) {
				final UsbArtistsFragment next_fragment = new UsbArtistsFragment();
				next_fragment.setFilter(results.get(item.index).identifier);
				next_fragment.setSelectionListener(selectionListener);

				selectionListener.onSelected(next_fragment, this);

			} else {
				DraleLixControl.getInstance().useListViewItem(
						results.get(item.index).identifier, null);
			}
		}

	}

}
