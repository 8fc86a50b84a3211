/*
 * Shows a list of calendar events one per page in a swipeable pager, with a page label and
 * previous and next buttons kept in step with the current page. The caller hands in the list
 * through setEvents before the dialog is created, because onCreate builds the adapter from
 * whatever list the field holds at that moment. The adapter inflates one item view per event with
 * its title and a date and time range, or a single placeholder page when there are no events. Page
 * selection, button clicks and the initial setup all apply the same enable and dimming rules to
 * the two buttons.
 */
package com.torlelor.uconnectmobile.toolbox;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.torlelor.uconnectmobile.R;
import com.torlelor.uconnectmobile.model.CalendarEvent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Events list dialog.
 */
public class CalendarEventsDialog extends BaseDialog {
    private ViewPager pager;
    /**
     * Null or empty means the placeholder page; read by onCreate and the page listener, and
     * captured by the adapter when onCreate runs.
     */
    private ArrayList<CalendarEvent> events;

    private TextView pageLabel;
    private PagerAdapter adapter;
    private Button leftButton;
    private Button rightButton;

    /**
     * Constructor.
     */
    public CalendarEventsDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_calendar_events);

        pager = (ViewPager) findViewById(R.id.events_pager);
        pageLabel = (TextView) findViewById(R.id.pager);
        leftButton = (Button) findViewById(R.id.left_button);
        rightButton = (Button) findViewById(R.id.right_button);

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                if (events != null && events.size() > 0) {
                    // Positions are zero-based, so the label gets position + 1 and the total; with
                    // 3 events, position 2 shows page 3 of 3.
                    pageLabel.setText(getContext().getString(R.string.calendar_page_number, position + 1, events.size()));
                    leftButton.setEnabled(position > 0);
                    // With 3 events the adapter count is 3, so position 2 fails 2 < 2 and the next
                    // button is disabled on the last page.
                    rightButton.setEnabled(position < adapter.getCount() - 1);
                } else {
                    leftButton.setEnabled(false);
                    rightButton.setEnabled(false);
                }

                // Disabled buttons are dimmed to 30% opacity; this runs after either branch so the
                // look always matches the enabled state.
                leftButton.setAlpha(leftButton.isEnabled() ? 1.0f : 0.3f);
                rightButton.setAlpha(rightButton.isEnabled() ? 1.0f : 0.3f);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });

        // The adapter keeps the list reference passed here; a list given to setEvents later is not
        // seen by this adapter.
        adapter = new EventPagerAdapter(events);

        findViewById(R.id.close_button).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // The page listener only reacts to page changes, so the state for the first page is set
        // here: page 1 of N, previous off, next on only when there is more than one event.
        if (events != null && events.size() > 0) {
            pageLabel.setText(getContext().getString(R.string.calendar_page_number, 1, events.size()));
            leftButton.setEnabled(false);
            rightButton.setEnabled(events.size() > 1);
        } else {
            pageLabel.setText("");
            leftButton.setEnabled(false);
            rightButton.setEnabled(false);
        }

        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bounds checks keep clicks at either end from asking the pager for a page
                // outside 0 to count - 1.
                if (pager.getCurrentItem() > 0) {
                    pager.setCurrentItem(pager.getCurrentItem() - 1);
                }
            }
        });

        rightButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (pager.getCurrentItem() < adapter.getCount() - 1) {
                    pager.setCurrentItem(pager.getCurrentItem() + 1);
                }
            }
        });

        pager.setAdapter(adapter);

        // Applies the 30% dimming to the initial states set above.
        leftButton.setAlpha(leftButton.isEnabled() ? 1.0f : 0.3f);
        rightButton.setAlpha(rightButton.isEnabled() ? 1.0f : 0.3f);
    }

    /**
     * Set the events the list.
     */
    public void setEvents(ArrayList<CalendarEvent> events) {
        // Must be called before the dialog is first shown, since onCreate hands the list to the
        // adapter.
        this.events = events;
    }

    /**
     * Event view pager adapter for the list.
     *
     */
    private class EventPagerAdapter extends PagerAdapter {
        private List<CalendarEvent> events;

        /**
         * Both formats use the default locale and time zone; HH:mm is a 24-hour clock.
         */
        private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
        private SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM");

        /**
         * Constructor.
         */
        public EventPagerAdapter(List<CalendarEvent> events) {
            this.events = events;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object view) {
            container.removeView((View) view);
        }

        @Override
        public int getCount() {
            // A null or empty list still yields one page, so the pager shows the no-events
            // placeholder instead of nothing.
            if (events != null && events.size() > 0) {
                return events.size();
            }

            return 1;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent; the view is added to the container below and returned as
            // its own page key, which isViewFromObject relies on.
            View itemView = inflater.inflate(R.layout.calenda_event_item, null);
            TextView eventDuration = (TextView) itemView.findViewById(R.id.event_duration);
            TextView eventTitle = (TextView) itemView.findViewById(R.id.event_title);

            // Position 0 of a null or empty list fails this test and falls to the placeholder
            // branch.
            if (events != null && position < events.size()) {
                CalendarEvent event = events.get(position);
                eventTitle.setText(event.getTitle());
                eventDuration.setVisibility(View.VISIBLE);

                if (event.getDateStart() != null) {
                    String durationString = timeFormat.format(event.getDateStart());
                    String durationDate = dateFormat.format(event.getDateStart());

                    Date end = event.getDateEnd();

                    if (end != null) {
                        // Milliseconds from start to end; an end before the start gives a negative
                        // value and takes the normal range branch.
                        long duration = end.getTime() - event.getDateStart().getTime();

                        // A span of at least 86400 seconds (24 hours) is shown as the whole day:
                        // 25 hours is 90000 seconds and gives "0:00 - 23:59", while 1 hour 30
                        // minutes from 10:00 gives "10:00 - 11:30".
                        if (TimeUnit.MILLISECONDS.toSeconds(duration) >= (24 * 60 * 60)) {
                            durationString = "0:00 - 23:59";
                        } else {
                            durationString = durationString + " - " + timeFormat.format(event.getDateEnd());
                        }
                    }

                    // Day and month go in front, giving "dd MMM, HH:mm - HH:mm"; with no end date
                    // only the start time follows the date.
                    durationString = durationDate + ", " + durationString;

                    eventDuration.setText(durationString);
                } else {
                    eventDuration.setText("");
                }
            } else {
                eventTitle.setText(R.string.calendar_no_events);
                eventDuration.setText("");
            }

            container.addView(itemView);
            return itemView;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself, so identity comparison is enough.
            return view == object;
        }
    }
}
