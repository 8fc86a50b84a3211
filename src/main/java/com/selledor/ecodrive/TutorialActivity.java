/*
 * Presents a three-page swipeable tutorial. onCreate inflates the layout, loads a custom typeface
 * through Utils and gives the ViewPager an adapter that builds each page when it is needed. Each
 * page shows a title and an "n/total" counter in that typeface, plus body text, with the title and
 * body taken from the same index of two parallel string arrays.
 */
package com.selledor.ecodrive;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selledor.ecodrive.util.Utils;

/**
 * The Class TutorialActivity. This class will present a brief tutorial about the app and the FIAT Eco:Drive service.
 */
public class TutorialActivity extends Activity {

	private Typeface mTypeface;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState); 
	  setContentView(R.layout.ecodrive_tutorial);
      mTypeface = Utils.getTypeface(this, "Franks.ttf");
      ViewPager pager = (ViewPager)findViewById(R.id.tutorial_pager);
      pager.setAdapter(new TutorialPagerAdapter());
	}
   
	private class TutorialPagerAdapter extends PagerAdapter {

		/**
		 * pages and titles are read at the same index for one page, and getCount comes from pages,
		 * so titles needs at least as many entries.
		 */
		private final int[] pages = {R.string.ecodrive_tutorial_intro, 
				                     R.string.ecodrive_tutorial_login,
				                     R.string.ecodrive_tutorial_tracker};
		private final int[] titles = {R.string.ecodrive_tutorial_intro_title,
									  R.string.ecodrive_tutorial_login_title,
									  R.string.ecodrive_tutorial_tracker_title};
		
		@Override
		public int getCount() { 
			return pages.length;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View)object);
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Inflated without a parent and then added to the container explicitly below.
			View v = getLayoutInflater().inflate(R.layout.ecodrive_tutorial_item, null);
			TextView t = (TextView)v.findViewById(R.id.tutorial_page_title);
			t.setText(titles[position]);
			t.setTypeface(mTypeface);
			t = (TextView)v.findViewById(R.id.tutorial_page_number);
			// Page numbers are 1-based; for example, position 0 of 3 pages shows "1/3".
			t.setText(Integer.toString(position+1) + "/" + Integer.toString(getCount()));
			t.setTypeface(mTypeface);
			t = (TextView)v.findViewById(R.id.tutorial_page_text);
			t.setText(pages[position]);
			container.addView(v);
			return v;
		}
		
		@Override
		public boolean isViewFromObject(View v, Object object) {
			// True only for the page whose key object is this view, since instantiateItem returns
			// the view itself.
			return v.equals(object);
		}
	}
 
	@SuppressWarnings("unused")
	private class TutorialAdapter extends BaseAdapter { 

		private final int[] pages = {R.string.ecodrive_tutorial_intro, 
				                     R.string.ecodrive_tutorial_login,
				                     R.string.ecodrive_tutorial_tracker};
		private final int[] titles = {R.string.ecodrive_tutorial_intro_title,
									  R.string.ecodrive_tutorial_tracker_title};
		
		@Override
		public int getCount() { 
			return pages.length;
		}

		@Override
		public Object getItem(int position) {
			return pages[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v;
			if (convertView == null) {
				v = getLayoutInflater().inflate(R.layout.ecodrive_tutorial_item, null);
			} else {
				v = convertView;
			}
			TextView t = (TextView)v.findViewById(R.id.tutorial_page_title);
			t.setText(titles[position]);
			t.setTypeface(mTypeface);
			t = (TextView)v.findViewById(R.id.tutorial_page_number);
			t.setText(Integer.toString(position+1) + "/" + Integer.toString(getCount()));
			t.setTypeface(mTypeface);
			t = (TextView)v.findViewById(R.id.tutorial_page_text);
			t.setText(pages[position]);
			return v;
		}
		
	}
}
