/*
 * Lists call-log entries for a sticky-header list without real sections: every row shares header
 * id 0, an empty header view and an empty section index. Each row shows the contact name or
 * number, an icon chosen by call type, an alternating stripe and a date. The date's form depends
 * on how many calendar days ago the call was: today shows the time, one day ago shows a
 * "yesterday" string, two to seven days ago shows the weekday name if the call falls in the
 * current week, and older calls show the full date.
 */
package com.torlelor.uconnectmobile.adapters;

import android.content.Context;
import android.provider.CallLog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.torlelor.uconnectmobile.R;
import com.torlelor.uconnectmobile.UConnectApp;
import com.torlelor.uconnectmobile.contacts.CallLogEntry;
import com.selledor.ecodrive.utils.MessageUtility;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class RecentCallsAdapter extends BaseAdapter implements StickyListHeadersAdapter, SectionIndexer {

    private Context context;
   	/**
   	 * Held by reference; setCalls swaps it without notifying the list, so callers trigger the
   	 * redraw.
   	 */
   	private List<CallLogEntry> calls;

   	private class ViewHolder {
        public TextView nameView;
        public TextView dateView;
        public ImageView iconView;
   	}

   	public RecentCallsAdapter(Context context, List<CallLogEntry> calls) {
		this.context = context;
		this.calls = calls;
	}

	@Override
	public int getCount() {
        if (this.calls!=null){
        	return this.calls.size();
        }
		return 0;
    }

	@Override
	public Object getItem(int position) {
		return calls.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
    	ViewHolder holder = null;
        if (view == null) {
        	holder = new ViewHolder();
            view = View.inflate(context, R.layout.phonebook_recent_call_item, null);
            holder.iconView = (ImageView) view.findViewById(R.id.recent_call_type_iv);
            holder.nameView = (TextView) view.findViewById(R.id.recent_contact_name);
            holder.dateView = (TextView) view.findViewById(R.id.recent_contact_date);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        CallLogEntry callEntry = calls.get(position);

        String name = "";
        String date = "";
        int type = CallLog.Calls.OUTGOING_TYPE;

        // A null or blank name shows the number instead.
        if (callEntry.getName() != null && callEntry.getName().trim().length() > 0) {
        	name = callEntry.getName();
        } else {
        	name = callEntry.getNumber();
        }

        Date today = Calendar.getInstance().getTime();

        // Both ends are moved to local midnight, so a call at 23:50 seen at 00:10 the next day
        // counts as one day old, not zero.
        long diff = startOfDay(today) - startOfDay(callEntry.getDate());
        // Age is counted in calendar days; rounding absorbs daylight-saving shifts.
        long days = Math.round((diff / (double)(1000 * 60 * 60 * 24)));

        // Calls from today show only the time of day, with seconds.
        if(days == 0)
        {
        	SimpleDateFormat simpleDate = new SimpleDateFormat("HH:mm:ss"); 
        	date = simpleDate.format(callEntry.getDate());
        }
        else if(days == 1)
        {
        	date = context.getResources().getString(R.string.recent_yesterday);
        }
        else if(days>1 &&  days<8)
        {
        	// The week comes from Calendar in the default locale. With weeks starting on Monday, a
        	// call from last Saturday seen on Tuesday is three days old but in an earlier week, so
        	// it gets the full date.
        	if(isSameWeek(callEntry.getDate()))
        		date = formatDayName(callEntry.getDate());
        	else
        	{
        		SimpleDateFormat simpleDate = new SimpleDateFormat("dd-MM-yyyy");

        		date = simpleDate.format(callEntry.getDate());
        	}
        }
        else
        {
        	SimpleDateFormat simpleDate = new SimpleDateFormat("dd-MM-yyyy");

           	date = simpleDate.format(callEntry.getDate());
        }

        type = callEntry.getType();

        holder.nameView.setText(name);
        holder.dateView.setText(date);

        // Rejected calls reuse the incoming icon and voicemail reuses the missed icon; unknown
        // types get the generic icon.
        if (type==CallLog.Calls.INCOMING_TYPE) {
            holder.iconView.setImageResource(R.drawable.phone_chiamata_entrata);
        } else if (type==CallLog.Calls.OUTGOING_TYPE) {
            holder.iconView.setImageResource(R.drawable.phone_chiamata_uscita);
        } else if (type==CallLog.Calls.REJECTED_TYPE) {
            holder.iconView.setImageResource(R.drawable.phone_chiamata_entrata);
        } else if (type==CallLog.Calls.MISSED_TYPE) {
            holder.iconView.setImageResource(R.drawable.phone_chiamata_persa);
        } else if (type==CallLog.Calls.VOICEMAIL_TYPE) {
            holder.iconView.setImageResource(R.drawable.phone_chiamata_persa);
        } else {
            holder.iconView.setImageResource(R.drawable.phone_chiamata_generic);
        }

        if (view!=null){
        	// Stripes follow the raw position, since this list has no section rows.
        	if (position%2==0)
        		view.setBackgroundResource(R.drawable.on_board_list_even);
            else
            	view.setBackgroundResource(R.drawable.on_board_list_odd);
        }
        return view;
	}

	/**
	 * Returns the full weekday name in the default locale, or an empty string if formatting
	 * throws.
	 */
	private static String formatDayName(Date date) {

		SimpleDateFormat simpleDateformat = new SimpleDateFormat("EEEE"); // the day of the week spelled out completely
		String dayName = "";

		try {

			dayName = simpleDateformat.format(date);
		} catch (Exception e) {
			MessageUtility.printStackTrace(e);
		}
		return dayName;
	}

	/**
	 * Returns local midnight of the given date in milliseconds, using the default time zone.
	 */
	private static long startOfDay(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	@Override
	public int getPositionForSection(int section) {
		// Section indexing is disabled: one empty section list, with every lookup answering 0.
		return 0;
	}

	@Override
	public int getSectionForPosition(int position) {
		return 0;
	}

	@Override
	public Object[] getSections() {
		return new Object[] {};
	}
	
	@Override
	public View getHeaderView(int position, View view, ViewGroup parent) {
		return new View(UConnectApp.getAppContext());
	}

	/**
	 * One header id for all rows puts the whole list under a single empty header.
	 */
	@Override
	public long getHeaderId(int position) {
		return 0;
	}

	public void setCalls(List<CallLogEntry> calls) {
		this.calls = calls;
	}
	
	/**
	 * True only when the date shares both week-of-year and year with the current time.
	 */
	public static boolean isSameWeek(Date date) {
		Calendar cNow = Calendar.getInstance();
		int currentWeek = cNow.get(Calendar.WEEK_OF_YEAR);
		int currentYear = cNow.get(Calendar.YEAR);

		Calendar cThen = Calendar.getInstance();
		cThen.setTime(date);
		int weekSpecified = cThen.get(Calendar.WEEK_OF_YEAR);
		return currentWeek == weekSpecified && currentYear == cThen.get(Calendar.YEAR);
	} 

}
