/*
 * Base class for media search lists: it inflates the list layout, binds a SearchResultAdapter to
 * the list and lets subclasses fill it through showResults while toggling a progress loader. Item
 * clicks do nothing here, and subclasses override onItemClick.
 */
package com.torlelor.uconnectmobile.mediasearch;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torlelor.uconnectmobile.R;
import com.torlelor.uconnectmobile.view.FastListView;

import java.util.List;

public abstract class SearchListFragment extends BaseSearchFragment implements
		AdapterView.OnItemClickListener {

	/** The list. */
	protected FastListView list;

	/** The title. */
	protected TextView title;

	/** The loader. */
	protected ProgressBar loader;

	/** The adapter. */
	protected SearchResultAdapter adapter;

	/** The selection callback. */
	protected SelectionListener callback;

	/**
	 * Loading hides the list (alpha 0) and shows the loader (alpha 1), and not loading does the
	 * reverse; animated changes fade over 200 ms, and others apply at once.
	 */
	protected void toggleTextLoader(final boolean loading, final boolean animated) {

		if (animated) {
			this.list.animate().alpha(loading ? 0 : 1)
					.setDuration(animated ? 200 : 0);

			this.loader.animate().alpha(loading ? 1 : 0)
					.setDuration(animated ? 200 : 0);

		} else {
			this.list.setAlpha(loading ? 0 : 1);

			this.loader.setAlpha(loading ? 1 : 0);

		}
	}

	/**
	 * Replaces all rows at once, clearing earlier results before the new ones are added. It needs
	 * onCreateView to have run, since the list, the loader and the adapter are set there.
	 */
	protected void showResults(final List<SearchResultItem> results) {
		this.toggleTextLoader(false, true);

		this.adapter.clear();
		this.adapter.addAll(results);
		this.adapter.notifyDataSetChanged();

	}

	@Override
	@Nullable
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {

		final View rootView = inflater.inflate(
				R.layout.layout_media_search_list_simple, container, false);

		// The adapter is created only once per fragment, so a rebuilt view reuses it with its
		// current rows.
		if (adapter == null) {

			adapter = new SearchResultAdapter(this.getActivity(),
					R.layout.browse_list_item);

		}

		list = (FastListView) rootView.findViewById(R.id.search_list_sl);
		title = (TextView) rootView.findViewById(R.id.title);

		loader = (ProgressBar) rootView.findViewById(R.id.loader);

		list.setOnItemClickListener(this);
		list.setAdapter(adapter);

		return rootView;
	}

	@Override
	public void onItemClick(final AdapterView<?> parent, final View view,
			final int position, final long id) {
	}

	public void setCallback(final SelectionListener callback) {
		this.callback = callback;
	}

	@Override
	public void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
	}

}
