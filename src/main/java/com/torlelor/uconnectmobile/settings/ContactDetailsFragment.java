/*
 * Shows one contact's name and phone numbers in a list and dials a number when it is tapped. The
 * data comes either from a ContactItem passed to setContact before the view is built, or from
 * saved instance state after the fragment is recreated. onSaveInstanceState writes the id, the
 * name and the adapter's numbers and types as parallel arrays, and onViewCreated reads them back.
 * The back button sends the name and id to PhonebookFragment. Dialing goes through
 * dialSelectedNumber, which onRequestPermissionsResult also calls once the call permission is
 * granted.
 */
package com.torlelor.uconnectmobile.settings;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.torlelor.uconnectmobile.OnBoardActivity;
import com.torlelor.uconnectmobile.R;
import com.torlelor.uconnectmobile.contacts.PhoneNumber;
import com.torlelor.uconnectmobile.adapters.PhonebookAdapter.ContactItem;
import com.torlelor.uconnectmobile.toolbox.AppDialogs;
import com.torlelor.uconnectmobile.view.FontTextView;

import java.util.ArrayList;
import java.util.List;

public class ContactDetailsFragment extends NavigableFragment implements View.OnClickListener {

	private FontTextView nameView;
	private ListView numberList;
	private PhoneNumberAdapter numberAdapter;
	/**
	 * Set on each item tap and read again by the permission callback, so the number chosen before
	 * the permission prompt is the one dialed after it is granted.
	 */
	private String selectedNumber = "";
	private ContactItem contact;
	/**
	 * Kept when the fragment is rebuilt from a bundle without a contact, so a later save can still
	 * write the same id and name.
	 */
	private String restoredContactId;
	private String restoredContactName;

	private void dialSelectedNumber() {
		AppDialogs.dialPhoneNumber(getActivity(), selectedNumber);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		}
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_contact_details, container, false);
		nameView = (FontTextView) view.findViewById(R.id.contact_name);
		numberList = (ListView) view.findViewById(R.id.contact_list);

		return view;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			// call permission request
			case 9: {
				// grantResults can be empty when the permission request is interrupted, so the
				// length is checked before the first entry is read.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					dialSelectedNumber();
				} else {
					Toast.makeText(getContext(), getResources().getString(R.string.permission_call_required), Toast.LENGTH_SHORT).show();
				}
				return;
			}

		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {

		super.onSaveInstanceState(outState);

		// The live contact takes precedence over the restored values, so a fragment recreated
		// several times keeps the same contact; with neither, nothing is saved.
		if (contact != null || restoredContactId != null) {

			outState.putString("CONTACT_ID_INSTANCE_KEY", contact != null ? this.contact.contactId : restoredContactId);
			outState.putString("CONTACT_NAME_INSTANCE_KEY", contact != null ? this.contact.name : restoredContactName);
            // Numbers and types go into two parallel arrays where index i of each describes the
            // same entry; onViewCreated drops them if their lengths differ.
            if(numberAdapter != null) {
                String[] numbers = new String[numberAdapter.getCount()];
                String[] types = new String[numberAdapter.getCount()];

                for(int i = 0; i < numberAdapter.getCount(); i++) {
                    numbers[i] = numberAdapter.getItem(i).getNumber();
                    types[i] = numberAdapter.getItem(i).getType();
                }

                outState.putStringArray("CONTACT_NUMBERS_INSTANCE_KEY", numbers);
                outState.putStringArray("CONTACT_NUMBERS_TYPES_INSTANCE_KEY", types);
            }

		}

	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		String contactId = null;
        String contactName = null;
		// A contact given through setContact wins; the bundle is read only when no contact was
		// set.
		if(contact != null) {
			
			contactId = this.contact.contactId;
			contactName = this.contact.name;
		} else if(savedInstanceState != null) {
			
			contactId = savedInstanceState.getString("CONTACT_ID_INSTANCE_KEY", null);
            contactName = savedInstanceState.getString("CONTACT_NAME_INSTANCE_KEY", null);
            restoredContactId = contactId;
            restoredContactName = contactName;
		}

        ((OnBoardActivity) getActivity()).setBackButtonVisible(true);
        ((OnBoardActivity) getActivity()).setBackButtonIcon(R.drawable.radio_shape);
        // Copied into finals so the back listener keeps the id and name resolved here; each one is
        // left out of the arguments when it is null.
        final String capturedName = contactName;
        final String capturedId = contactId;
        ((OnBoardActivity) getActivity()).setBackButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Bundle arguments = new Bundle();

                if (capturedName != null) {
                    arguments.putString("BUNDLE_KEY_CONTACT_NAME", capturedName);
                }
                if (capturedId != null) {
                    arguments.putString("BUNDLE_KEY_CONTACT_ID", capturedId);
                }

                getNavigator().navigateTo(PhonebookFragment.class, arguments);

            }
        });

        // Without a non-blank id nothing else happens in this pass: the name is not set, no
        // adapter is created and taps are not wired.
        if(contactId != null && contactId.trim().length() > 0) {

		nameView.setText(contactName);
		ArrayList<PhoneNumber> numbers = new ArrayList<PhoneNumber>();



        if(contact != null) {

            // skip numbers that are already listed
            for(PhoneNumber contactNumber : contact.numbers) {

                // Each number is compared case-insensitively with those already collected, so the
                // numbers A, B, a yield A, B. A null number never matches and is always added.
                boolean found = false;

                if(contactNumber.getNumber() != null) {

                    String pureContact = contactNumber.getNumber();

                    for(PhoneNumber number : numbers) {

                        String pureNumber = number.getNumber();

                        if(pureContact.equalsIgnoreCase(pureNumber)) {
                            found = true;
                            break;
                        }

                    }

                }

                if(!found) {
                    numbers.add(contactNumber);
                }
            }

        } else if(savedInstanceState != null) {

            String[] savedNumbers = savedInstanceState.getStringArray("CONTACT_NUMBERS_INSTANCE_KEY");
            String[] savedTypes = savedInstanceState.getStringArray("CONTACT_NUMBERS_TYPES_INSTANCE_KEY");

            // Entries are rebuilt only when both arrays exist with equal length, for example 2
            // numbers and 2 types; otherwise the list stays empty.
            if(
                    savedNumbers != null && savedTypes != null &&
                            savedNumbers.length == savedTypes.length) {

                for(int i = 0; i < savedNumbers.length; i++) {
                    PhoneNumber number = new PhoneNumber();
                    number.setNumber(savedNumbers[i]);
                    number.setType(savedTypes[i]);
                    numbers.add(number);
                }

            }

        }

		numberAdapter = new PhoneNumberAdapter(getActivity(), R.layout.phonebook_row_item, numbers);
		numberList.setAdapter(numberAdapter);

		numberList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				PhoneNumber number = numberAdapter.getItem(position);

				// Stored before dialing so the permission callback can dial the same number.
				selectedNumber = number.getNumber();
				dialSelectedNumber();

			}

		});

		}
	}
	
	/**
	 * Takes effect only when it is called before the view is created; a later call changes only
	 * what the next save or view creation uses.
	 */
	public void setContact(ContactItem contact) {
		this.contact = contact;
	}
    /****
     * PhoneNumberAdapter start
     */
    private class PhoneNumberAdapter extends ArrayAdapter<PhoneNumber> {

		public PhoneNumberAdapter(Context context, int resourceId,
                                  List<PhoneNumber> list) {
			super(context, resourceId, list);

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A recycled row is reused as is; a new row is inflated only when none is given.
			if(convertView == null) {
				LayoutInflater li = (LayoutInflater) parent.getContext()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

				convertView = li.inflate(R.layout.layout_contact_row, parent,
						false);
			}

			PhoneNumber item = getItem(position);

			TextView contactNumber = (TextView) convertView
					.findViewById(R.id.phone_contact_mobile_text);
			contactNumber.setText(item.getNumber());
			// The type match is exact and case-sensitive: Home and Office get their own icons, and
			// any other type, null included, gets the smartphone icon.
			if("Home".equals(item.getType())) {
				ImageView contactNumberIcon = (ImageView) convertView
						.findViewById(R.id.phone_contact_mobile_icon);
				contactNumberIcon.setImageResource(R.drawable.phone_numero_casa);
			} else if ("Office".equals(item.getType())) {
				ImageView contactNumberIcon = (ImageView) convertView
						.findViewById(R.id.phone_contact_mobile_icon);
				contactNumberIcon.setImageResource(R.drawable.phone_numero_ufficio);
			} else {
				ImageView contactNumberIcon = (ImageView) convertView
						.findViewById(R.id.phone_contact_mobile_icon);
				contactNumberIcon.setImageResource(R.drawable.phone_numero_smartphone);
			}

			// Rows alternate backgrounds: positions 0 and 2 use the even drawable, and 1 and 3 use
			// the odd one.
			if (position % 2 == 0) {
				convertView.setBackgroundResource(R.drawable.on_board_list_even);
			} else {
				convertView.setBackgroundResource(R.drawable.on_board_list_odd);
			}

			return convertView;
		}

	}

}
