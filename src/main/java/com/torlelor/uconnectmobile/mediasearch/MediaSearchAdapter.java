/*
 * Feeds a sticky-header list from a flat sequence of section headers and result rows. addAll
 * splits that sequence: result rows go into mEntries, which alone backs getCount, getItem and
 * getView, while each header goes into mSections with the number of result rows before it stored
 * in mPositions. getSectionForPosition, getPositionForSection and getHeaderView map result-row
 * indexes to headers through mPositions. getHeaderId gives rows of one group the same id so the
 * sticky list draws one header per group. All three lists are replaced together on each addAll.
 */
package com.torlelor.uconnectmobile.mediasearch;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.torlelor.uconnectmobile.R;
import com.torlelor.uconnectmobile.UConnectApp;
import com.torlelor.uconnectmobile.support.AppLogger;
import com.torlelor.uconnectmobile.view.FontTextView;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class MediaSearchAdapter extends ArrayAdapter<SearchEntry> implements StickyListHeadersAdapter, SectionIndexer {

    private List<SearchResultItem> mEntries = Collections.synchronizedList(new ArrayList<SearchResultItem>());
    private List<SectionHeader> mSections =  Collections.synchronizedList(new ArrayList<SectionHeader>());
    /**
     * Start of each section counted in result rows: mPositions.get(k) is how many rows precede
     * mSections.get(k), so values never decrease and the first is 0 when the input opens with a
     * header.
     */
    private List<Integer> mPositions = Collections.synchronizedList(new ArrayList<Integer>());

    public MediaSearchAdapter(Context context, int resource) {
        super(context, resource);
    }

    @Override
    public synchronized void addAll(Collection<? extends SearchEntry> collection) {
        mEntries.clear();
        mSections.clear();
        mPositions.clear();
        int i = 0;

        for (SearchEntry e : collection) {
            // Anything that is not a SearchResultItem is cast to SectionHeader below, so the input
            // may hold only these two kinds; i counts result rows only.
            if (e.getClass() == SearchResultItem.class || e instanceof SearchResultItem) {
                mEntries.add((SearchResultItem) e);
                i++;
            } else {
                // The header's start is the number of rows already added, so headers are never
                // counted as rows.
                mPositions.add(i);
                mSections.add((SectionHeader)e);
            }
        }
        // The parent list also receives headers and rows, but getCount, getItem and getView here
        // read mEntries instead.
        super.addAll(collection);
    }

    @Override
    public int getCount() {
        return mEntries.size();
    }

    @Override
    public int getPositionForSection(final int i) {
        /*
            INTERFACE METHOD
         */

        if (mPositions.size() == 0) return 0;
        // Section indexes past the end map to the last section's start and negatives map to 0;
        // with mPositions [0, 3, 5], section 7 gives 5.
        if (i >= mPositions.size()) return mPositions.get(mPositions.size() - 1);
        if (i < 0) return 0;
        return mPositions.get(i);
    }

    /**
     * Returns the last section whose start is at or before row i: with mPositions [0, 3, 5], row 4
     * stops at j = 2 (4 < 5) and returns 1, while row 6 runs past the end and returns 2. With no
     * sections it returns -1.
     */
    @Override
    public int getSectionForPosition(int i) {
        /*
            INTERFACE METHOD
         */
        int j = 0;
        while (j < mPositions.size()) {
            if (i < mPositions.get(j)) {
                AppLogger.logDebug("UCLIST", "getSectionForPosition: " + i + " is " + (j - 1));
                return j - 1;
            }
            j++;
        }
        AppLogger.logDebug("UCLIST", "getSectionForPosition: " + i + " is " + (mPositions.size() - 1));
        return mPositions.size() - 1;
    }

    @Override
    public Object[] getSections() {
        /*
            INTERFACE METHOD
         */
        return mSections.toArray();
    }


    /**
     * Caches a row's child views in the view tag so recycled rows skip findViewById; header views
     * fill only title.
     */
    private class SearchRowHolder {
        public TextView title;
        public TextView description;
        public ImageView icon;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        /*
            INTERFACE METHOD
         */

        SearchRowHolder holder;
        // A view is inflated and its holder built only when no recycled view is passed in.
        if(view == null) {
            LayoutInflater inflater = (LayoutInflater) viewGroup.getContext().getSystemService
                    (Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.browse_list_item, viewGroup, false);
            holder = new SearchRowHolder();
            holder.title = (FontTextView) view.findViewById(R.id.row_title);
            holder.description = (FontTextView) view.findViewById(R.id.row_description);
            holder.icon = (ImageView) view.findViewById(R.id.row_icon);

            view.setTag(holder);
        } else {
            holder = (SearchRowHolder) view.getTag();
        }

        // Position i indexes mEntries, which holds only result rows, so this cast holds.
        SearchResultItem sri = (SearchResultItem) getItem(i);
        holder.title.setText(sri.title);
        holder.description.setText(sri.description);
        // -1 marks an item without its own icon; the icon is hidden so a recycled row does not
        // keep an earlier image.
        if (sri.iconResId != -1) {
            holder.icon.setVisibility(View.VISIBLE);
            holder.icon.setImageResource(sri.iconResId);
        } else holder.icon.setVisibility(View.GONE);



        // Row index without the section headers before it, for alternating backgrounds
        int lastPosition=i;
        // Subtracts one for each section whose start is at or before i: with mPositions [0, 3],
        // row 4 gives 4 - 2 = 2, and row 0 gives -1, whose Java remainder of -1 also counts as
        // non-zero.
        for (int p : mPositions) {
            if (i >= p) {
                lastPosition--;
            } else {
                break;
            }
        }
        if (lastPosition % 2 != 0 ) {
            view.setBackgroundResource(R.drawable.on_board_list_even);
        }
        else {
            view.setBackgroundResource(R.drawable.on_board_list_odd);
        }

        // Selection overrides the parity background, and a row without its own icon shows the
        // playing icon instead.
        if (sri.selected) {
            view.setBackgroundResource(R.drawable.on_board_list_selected);
            if(sri.iconResId == -1) {
                holder.icon.setVisibility(View.VISIBLE);
                holder.icon.setImageResource(R.drawable.ic_media_playing_icon);
            }
        }

        return view;
    }

    /**
     * Items come from mEntries, never from the parent list filled in addAll.
     */
    @Override
    public SearchEntry getItem(int i) {
        /*
            INTERFACE METHOD
         */
        return mEntries.get(i);
    }

    /**
     * Rows with a non-null header use its hash. Other rows are keyed by the title's first
     * character: digits and other non-alphanumerics become '#', and letters are upper-cased and
     * NFD-decomposed, so 'é' becomes 'E' plus a combining mark and the key is 'E' (69). Titles
     * must be non-empty, since substring(0, 1) throws otherwise. Positions beyond mEntries reuse
     * the last section's hash, and with no sections the id is 0.
     */
    @Override
    public long getHeaderId(int i) {
        /*
            INTERFACE METHOD
         */
        int key;

        if (i < mEntries.size()) {
            SearchResultItem song = mEntries.get(i);
            if (song.header != null) {
                key = song.header.hashCode();
            } else {
                String letter = song.title.substring(0, 1);

                Pattern pattern = Pattern.compile("[0-9]");
                if (!Character.isLetterOrDigit(letter.charAt(0)) || pattern.matcher(letter).matches()) {
                    letter = "#";
                }

                letter = Normalizer.normalize(letter.toUpperCase(), Normalizer.Form.NFD);
                key = letter.toCharArray()[0];
            }
        }
        else {
            if (mSections.size() > 0) {
                key = mSections.get(mSections.size() - 1).hashCode();
            } else {
                return 0L;
            }
        }
        return key;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Inflates row_section and shows the letter of the section that row i falls in, found through
     * getSectionForPosition. With no sections it returns a new empty View, so mSections is never
     * indexed with -1.
     */
    @Override
    public View getHeaderView(int i, View view, android.view.ViewGroup viewGroup) {
        /*
            INTERFACE METHOD
         */

        if (mSections.size() > 0) {
            SearchRowHolder holder;
            if (view == null) {
                LayoutInflater inflater = (LayoutInflater) viewGroup.getContext().getSystemService
                        (Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.row_section, viewGroup, false);

                holder = new SearchRowHolder();
                holder.title = (TextView) view.findViewById(R.id.row_section);

                view.setTag(holder);
            } else {
                holder = (SearchRowHolder) view.getTag();
            }
            SectionHeader s = mSections.get(getSectionForPosition(i));
            holder.title.setText(Normalizer.normalize(s.letter.toUpperCase(), Normalizer.Form.NFD));
            AppLogger.logDebug("UCLIST", "section for position " + i + " is " + s.letter);
        } else {
            return new View(UConnectApp.getAppContext());
        }

        return view;
    }
}
