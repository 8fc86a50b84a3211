/*
 * Base screen for the media search lists: it inflates the list, keeps one MediaSearchAdapter
 * across view recreation, and turns a subclass's loaded rows into a sequence of headers and rows
 * through showResults. While the user drags or flings, the scroll listener shows a floating index
 * letter for the rows in view, and a one-second timer hides it after scrolling stops. Reaching the
 * bottom calls the onScrolledToEnd hook once for each new list length. Subclasses drive the
 * loading state with setLoading and open child screens through selectionListener.
 */
package com.torlelor.uconnectmobile.mediasearch;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torlelor.uconnectmobile.R;
import com.torlelor.uconnectmobile.support.AppLogger;
import com.torlelor.uconnectmobile.view.FastListView;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

public abstract class SectionedListFragment extends BaseSearchFragment implements AdapterView.OnItemClickListener {

    protected MediaSearchAdapter adapter;
    protected FastListView listView;
    protected TextView indexLabel;
    protected TextView noResultText;
    protected ProgressBar loadingBar;
    private boolean isScrolling;
    /**
     * One-second countdown with a single tick. It is restarted on each scroll event, so the label
     * disappears one second after the last one.
     */
    private IndexHideTimer indexHideTimer = new IndexHideTimer(1000, 1000);
    /**
     * Last bottom position that triggered onScrolledToEnd, so staying at the bottom does not call
     * it again.
     */
    private int lastTriggeredPosition;



    private class IndexHideTimer extends CountDownTimer {

        public IndexHideTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long l) {
        }

        @Override
        public void onFinish() {
            // Passing an empty letter with visible false hides the label.
            showSectionLetter("", false);
        }
    }

    /**
     * Rebuilds the list from results, placing a SectionHeader before each run of titles with the
     * same first character. Digits and other non-alphanumerics go under '#'. Titles "Abba",
     * "Adele", "Björk", "3 Doors" give A, Abba, Adele, B, Björk, #, 3 Doors. Only consecutive runs
     * are merged, so one header per letter needs results sorted by title. Every title must be
     * non-empty.
     */
    protected void showResults(List<SearchResultItem> results) {
        adapter.clear();
        if (results != null && results.size() > 0) {
            noResultText.setVisibility(View.GONE);
            List<SearchEntry> entries = new ArrayList<>();
            HashMap<String, Integer> mExamples = new HashMap<>();
            String lastHeader = null;
            Pattern pattern = Pattern.compile("[0-9]");
            for (SearchResultItem result : results) {
                String letter = result.title.substring(0, 1);
                // NFD splits accents off into combining marks and the last substring keeps only
                // the base letter, so "É" becomes "E".
                letter = Normalizer.normalize(letter.toUpperCase(), Normalizer.Form.NFD)
                        .toUpperCase().substring(0, 1);

                if (!Character.isLetterOrDigit(letter.charAt(0)) || pattern.matcher(letter).matches())
                    letter = "#";

                if (!letter.equals(lastHeader)) {
                    entries.add(new SectionHeader(letter));
                    mExamples.put(letter, results.size());
                }
                entries.add(result);
                lastHeader = letter;
            }
            adapter.addAll(entries);
        }
        else {
            noResultText.setVisibility(View.VISIBLE);
        }
        adapter.notifyDataSetChanged();
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.layout_media_search_list, container, false);

        // The adapter survives view recreation, which lets subclasses skip reloading when it still
        // holds rows.
        if (adapter == null) {
            adapter = new MediaSearchAdapter(getActivity(), R.layout.browse_list_item);
        }

        listView = (FastListView) view.findViewById(R.id.search_list_sl);
        indexLabel = (TextView) view.findViewById(R.id.media_search_index_tv);
        noResultText = (TextView) view.findViewById(R.id.no_result_text);
        loadingBar = (ProgressBar) view.findViewById(R.id.loader);

        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                // Only touch scrolling and flings show the index letter; any other state, such as
                // idle, ends it.
                if (i == SCROLL_STATE_TOUCH_SCROLL || i == SCROLL_STATE_FLING) {
                    isScrolling = true;
                } else {
                    isScrolling = false;
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (isScrolling && listView.getAdapter() != null) {
                    // The loop stops one past the first result row at or after the first visible
                    // position: if that row is itself a result, pos ends at firstVisible + 1.
                    int pos = listView.getFirstVisiblePosition();

                    // Move the position just past the first result item from the top of the list
                    int decrements = 1;
                    while (decrements > 0 && pos < listView.getAdapter().getCount()) {
                        if (listView.getAdapter().getItem(pos) instanceof SearchResultItem) {
                            decrements--;
                        }
                        pos++;
                    }

                    // The loop can run to the end of the list, so pos is checked before it is
                    // read.
                    if (pos >= 0 && pos < listView.getCount()) {
                        String letter;
                        // A header supplies its own letter, and a row supplies its title's first
                        // character.
                        if (listView.getAdapter().getItem(pos) instanceof SectionHeader) {
                            letter = ((SectionHeader)listView.getAdapter().getItem(pos)).letter.substring(0, 1);
                        } else {
                            letter = ((SearchResultItem) listView.getAdapter().getItem(pos)).title.substring(0, 1);
                        }
                        Pattern pattern = Pattern.compile("[0-9]");
                        if (!Character.isLetterOrDigit(letter.charAt(0)) || pattern.matcher(letter).matches()) {
                            letter = "#";
                        }
                        showSectionLetter(letter, true);
                        // Cancel then start restarts the full second, so the label stays up while
                        // scrolling continues.
                        indexHideTimer.cancel();
                        indexHideTimer.start();
                    }
                }
                // Fires when the last visible row is the list's last item, and only when that end
                // position differs from the one that fired before.
                if (firstVisibleItem + visibleItemCount == totalItemCount && lastTriggeredPosition != firstVisibleItem + visibleItemCount) {
                    AppLogger.logDebug("Last", "Last");
                    lastTriggeredPosition = firstVisibleItem + visibleItemCount;
                    onScrolledToEnd();
                }
            }
        });

        listView.setAdapter(adapter);

        return view;
    }

    /**
     * Empty by default; subclasses override it to react when the bottom is reached.
     */
    protected void onScrolledToEnd() {

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Cross-fades the list and the progress bar: with animate they fade over 200 ms, otherwise the
     * alphas are set at once.
     */
    protected void setLoading(boolean isLoading, boolean animate) {
        if (animate) {
            listView.animate().alpha(isLoading ? 0 : 1).setDuration(animate ? 200 : 0);
            loadingBar.animate().alpha(isLoading ? 1 : 0).setDuration(animate ? 200 : 0);
        } else {
            listView.setAlpha(isLoading ? 0 : 1);
            loadingBar.setAlpha(isLoading ? 1 : 0);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

    }

    /**
     * Set by the host through setSelectionListener; subclasses call onSelected on it when a row
     * opens a child screen.
     */
    protected SelectionListener selectionListener;
    public void setSelectionListener(SelectionListener listener) {
        this.selectionListener = listener;
    }

    /**
     * Does nothing until onCreateView has found indexLabel. Digits and non-alphanumerics show as
     * '#', and letters show as the first character of their upper-cased NFD form. Null or empty
     * text passes through unchanged, as the hide timer does with "".
     */
    public void showSectionLetter(String letter, boolean visible) {
        if (indexLabel != null) {
            Pattern pattern = null;
            if (letter != null && letter.length() > 0) {
                pattern = Pattern.compile("[0-9]");
                if (!Character.isLetterOrDigit(letter.charAt(0)) || pattern.matcher(letter).matches()) {
                    letter = "#";
                }
                else if (!letter.equals("#")) {
                    if (Character.isLetter(letter.charAt(0))) {
                        letter = "" + Normalizer.normalize(letter.toUpperCase(), Normalizer.Form.NFD).charAt(0);
                    }
                }
            }
            AppLogger.logDebug("UCLIST", "mediaSearchIndexTV.setText: " + letter);
            indexLabel.setText(letter);
            if (visible) {
                indexLabel.setVisibility(View.VISIBLE);
            } else {
                indexLabel.setVisibility(View.GONE);
            }
        }
    }
}
