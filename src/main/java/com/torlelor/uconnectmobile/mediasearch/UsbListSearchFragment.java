/*
 * Loads USB list entries from the USB list helper: onViewCreated shows the loader, registers this
 * fragment and starts a search with the current filter, and onDestroyView unregisters it.
 * onItemsLoaded drops lists meant for other filters, then on the UI thread marks the list ready
 * and starts ResultsLoadTask, which builds sorted rows in the background and publishes both the
 * rows and the sorted items. onTrackStarted recomputes which rows are playing. Each row's index is
 * its position in results.
 */
package com.torlelor.uconnectmobile.mediasearch;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.torlelor.uconnectmobile.dquiddevice.DraleLixControl;
import com.torlelor.uconnectmobile.dquiddevice.list.ListHelper;
import com.torlelor.uconnectmobile.dquiddevice.list.ListItem;
import com.torlelor.uconnectmobile.dquiddevice.list.ListListener;
import com.torlelor.uconnectmobile.library.Track;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UsbListSearchFragment extends SectionedListFragment implements
		ListListener {

	/** The results. */
	protected List<ListItem> results;

	protected String filter;

	protected boolean ready = false;

	private class ResultsLoadTask extends
			AsyncTask<ArrayList<ListItem>, Void, List<SearchResultItem>> {

		private List<ListItem> sorted;

		@Override
		protected List<SearchResultItem> doInBackground(
				final ArrayList<ListItem>... lists) {

			int index = 0;
			final List<SearchResultItem> result = new ArrayList<SearchResultItem>();

			// The first entry of the passed list is removed in place and the rest is sorted by
			// ListItem's natural order, with row indexes counting from 0 in that order; for
			// example, [X, C, A] gives rows A=0 and C=1.
			final List<ListItem> items = lists[0];

			// The first entry is dropped before sorting
			if (items.size() > 0) {
				items.remove(0);
			}

			Collections.sort(items);

			for (final ListItem i : items) {
				result.add(new SearchResultItem(0, index++, i.name, "",
						isPlaying(i.name)));
			}
			// results is assigned on the UI thread together with the rows in onPostExecute.
			sorted = items;
			return result;
		}

		@Override
		protected void onPostExecute(final List<SearchResultItem> result) {
			UsbListSearchFragment.this.results = sorted;
			showResults(result);
		}

	}

	@Override
	public void onItemsLoaded(final ListHelper listHelper,
			final ArrayList<ListItem> result, final String filter) {

		// A list is skipped only when both filters are set and differ ignoring case; for example,
		// filter "Music" accepts "music", and a null filter on either side accepts anything.
		if (filter != null && this.filter != null
				&& !filter.equalsIgnoreCase(this.filter)) {
			return;
		}

		// AsyncTask must be started from the UI thread, so the task is launched here.
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				ready = true;
				new ResultsLoadTask().execute(result);
				setLoading(false, true);

			}
		});

	}

	protected boolean isPlaying(final String value) {

		return DraleLixControl.getInstance().getNowPlayingState().isCurrentTrack(value);

	}

	public void setFilter(final String filter) {
		this.filter = filter;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		DraleLixControl.getInstance().getUsbListHelper().removeListener(this);
	}

	@Override
	public void onViewCreated(final View view,
			@Nullable final Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		setLoading(true, false);

		DraleLixControl.getInstance().getUsbListHelper().addListener(this);
		DraleLixControl.getInstance().getUsbListHelper().search(filter);

	}

	@Override
	public void onTrackStarted(final Track track) {

		new AsyncTask<Void, Void, Void>() {

			private List<ListItem> shown;
			private final List<SearchResultItem> rows = new ArrayList<SearchResultItem>();

			@Override
			protected void onPreExecute() {
				// Rows and results are captured on the UI thread before the background pass reads
				// them.
				shown = results;
				for (int i = 0; i < adapter.getCount(); i++) {
					if (adapter.getItem(i).getClass() == SearchResultItem.class) {
						rows.add((SearchResultItem) adapter.getItem(i));
					}
				}
			}

			@Override
			protected Void doInBackground(final Void... voids) {

				for (final SearchResultItem item : rows) {
					item.selected = isPlaying(shown.get(item.index).name);
				}
				return null;
			}

			@Override
			protected void onPostExecute(final Void nothing) {
				adapter.notifyDataSetChanged();
			}
		}.execute();

	}

	@Override
	public void onItemsUpdated(final ListHelper listHelper,
			final ArrayList<ListItem> items, final String source) {

	}

	@Override
	public void onCreated(final ListHelper listHelper) {

	}

}
