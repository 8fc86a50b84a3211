/*
 * Feeds a sticky-header contact list from one mixed list of section titles and contacts. setItems
 * splits that list into contacts and titles, and records for each title the index of the first
 * contact after it. getHeaderView, getView and the SectionIndexer methods all map row positions to
 * sections through those recorded indexes. getHeaderId instead derives a header id from the first
 * character of each contact's name, so rows group by initial independently of the recorded
 * sections. Only contacts are rows; titles appear as headers, never as items.
 */
package com.torlelor.uconnectmobile.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;

import com.torlelor.uconnectmobile.R;
import com.torlelor.uconnectmobile.contacts.PhoneNumber;
import com.torlelor.uconnectmobile.view.FontTextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * Adapter per lista di contatti
 */
public class PhonebookAdapter extends BaseAdapter implements StickyListHeadersAdapter, SectionIndexer {
	
    /**
     * Rows of the list: only contacts are stored, so a row position is an index into this list.
     */
    private List<ContactItem> items =  Collections.synchronizedList(new ArrayList<ContactItem>());
  	/**
  	 * Section titles in input order; sections.get(i) starts at row sectionPositions.get(i).
  	 */
  	private List<SectionItem> sections = Collections.synchronizedList(new ArrayList<SectionItem>());
  	/**
  	 * Row index of the first contact after each title; setItems counts contacts as it goes, so
  	 * these never decrease.
  	 */
  	private List<Integer> sectionPositions = Collections.synchronizedList(new ArrayList<Integer>());

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
    	FontTextView holder = null;
    	if (convertView == null) {
    		LayoutInflater mInflater = (LayoutInflater)parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    		convertView = mInflater.inflate(R.layout.phonebook_row_section, parent, false);
       }

       // The header text comes from the recorded section that contains the row, not from the
       // character that getHeaderId uses.
       SectionItem si = sections.get(getSectionForPosition(position));
       holder = (FontTextView) convertView.findViewById(R.id.contact_section);
       holder.setText(si.title);
       return convertView;
    }

    @Override
    public int getCount() {
        if (this.items!=null){
        	return this.items.size();
        }
		return 0;
    }


	@Override
	public int getPositionForSection(int section) {
		if(sectionPositions.size() == 0)
			return 0;
		// Out-of-range sections clamp: past the last one gives the last section's start, and a
		// negative one gives row 0.
		if (section >= sectionPositions.size()) {
			return sectionPositions.get(sectionPositions.size() - 1);
		} else if (section < 0) {
			return 0;
		}
		return sectionPositions.get(section);
	}


	@Override
	public int getSectionForPosition(int position) {
		// Finds the first section that starts after the row and answers the one before it. With
		// starts [0, 2], row 1 stops at i = 1 and gives 0, while row 2 finds none and gives the
		// last section, 1.
		for (int i = 0; i < sectionPositions.size(); i++) {
			if (position < sectionPositions.get(i)) {
				return i - 1;
			}
		}
		return sectionPositions.size() - 1;
	}


	@Override
	public Object[] getSections() {
		return sections.toArray();
	}

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	final FontTextView name;
    	if (convertView == null) {
    		LayoutInflater mInflater = (LayoutInflater)parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    		convertView = mInflater.inflate(R.layout.phonebook_row_item, parent, false);
       }
       
       ContactItem t = (ContactItem) getItem(position);
       name = (FontTextView) convertView.findViewById(R.id.contact_row_name);

       name.setText(t.name);
       
       // Counts rows from the start of the current section to pick the stripe: each section start
       // at or before the row subtracts one. With starts [0, 2], row 2 gives pos = 0.
       int pos = position;
       for (int p : sectionPositions)
    	   if (position >= p)
    		   pos--;
       
       if (pos%2!=0)
       	convertView.setBackgroundResource(R.drawable.on_board_list_even);
       else
       	convertView.setBackgroundResource(R.drawable.on_board_list_odd);
       
       return convertView;
    }
    
    @Override
    public ListItem getItem(int position) {
            return items.get(position);
    }

    @Override
    public long getItemId(int position) {
            return position;
    }

    @Override
    public long getHeaderId(int position) {
		if (position < items.size()) {
			
            // The header id is the name's first character in upper case, as the section titles.
            // Digits and non-alphanumerics all share '#'. An empty name throws here.
            String code = items.get(position).name.substring(0,1).toUpperCase();
            
            // The pattern matches only ASCII digits, while isLetterOrDigit lets every letter, and
            // any digit outside 0-9, keep its own id.
            Pattern pattern = Pattern.compile("[0-9]");
            
            if (!Character.isLetterOrDigit(code.charAt(0)) || pattern.matcher(code).matches()){
           	 code="#";
            }
            
            // The id is the character's code, so "A" gives 65 and "#" gives 35.
            char[] sd = code.toCharArray();
            return sd[0];
		} else if (sections.size() > 0) {
			// Positions past the contacts fall back to the last section object's hash code, or to
			// 0 when there are no sections.
			return sections.get(sections.size() - 1).hashCode();
		} else
			return 0;
    }
    
    /**
     * The input holds ContactItem and SectionItem objects, and anything that is not a contact is
     * cast to SectionItem. Example: [title A, Ann, Bob, title B, Bea] yields items [Ann, Bob, Bea]
     * and section starts [0, 2]. No change notification is sent, so callers refresh the list
     * themselves.
     */
    public void setItems(List<ListItem> items) {
		// aggiorna lista
		this.items.clear();
		// Titles and their starts are cleared together with the contacts, so no start index refers
		// to an older list.
		this.sections.clear();
		this.sectionPositions.clear();
		
		int pos = 0;
		for (ListItem t : items)
			if (t.getClass() == ContactItem.class || t instanceof PhonebookAdapter.ContactItem) {
				this.items.add((PhonebookAdapter.ContactItem)t);
				pos++;
			} else {
				// A title records how many contacts were added so far, which is the index the next
				// contact will get; two titles in a row share one start.
				sectionPositions.add(pos);
				sections.add((SectionItem) t);
			}
	}

    /**
     * Common base type, so setItems can take contacts and titles in one list.
     */
    public static abstract class ListItem {}
    
    /**
     * Element representing the name of a section in an alphabetically sorted list.
     */
    public static final class SectionItem extends ListItem {
        public String title;
        
        /**
         * Constructor for the section titles.
         */
        public SectionItem(String title) {
                this.title = title;
        }
        
        @Override
        public String toString(){
                return title;
        }
    }
    
    /**
     * Element representing a simple contact in a list.
     */
    public static final class ContactItem extends ListItem {
        public String name;
        public String contactId;
        public List<PhoneNumber> numbers;

        public ContactItem (String contactId, String name, String number, String photoUri, List<PhoneNumber> phoneNumbers) {
            this.contactId = contactId;
            this.name = name;
            this.numbers = phoneNumbers;
        }
        
        @Override
        public String toString(){
                return name;
        }
    }
}
