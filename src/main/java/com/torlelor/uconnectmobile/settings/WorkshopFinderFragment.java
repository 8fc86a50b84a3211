/*
 * Finds workshops near the user and shows them one per page in a ViewPager, with call, add-contact
 * and open-map actions. onCreateView derives a region code from the SIM country, looks up a region
 * string resource as the search key and starts LocationHelper. onLocationReceived then asks
 * ApiClient for workshops around that position. onSuccess fills the pager, while onFailure or an
 * empty result navigates to a message tag; both run on the activity thread. Page changes call
 * updateNavButtons, which enables the arrows and actions from the current workshop's phone and
 * address. The contacts provider is queried by phone number to decide whether add-contact is
 * offered, and a contact is saved in one batch.
 */
package com.torlelor.uconnectmobile.settings;

import android.app.Dialog;
import android.content.ContentProviderOperation;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.torlelor.dquidmiddleware.utils.Constants;
import com.torlelor.uconnectmobile.ApiClient;
import com.torlelor.uconnectmobile.OnBoardActivity;
import com.torlelor.uconnectmobile.R;
import com.torlelor.uconnectmobile.adapters.WorkshopPagerAdapter;
import com.torlelor.uconnectmobile.dquiddevice.DraleLixControl;
import com.torlelor.uconnectmobile.model.WorkshopInfo;
import com.torlelor.uconnectmobile.toolbox.AppDialogs;
import com.torlelor.uconnectmobile.toolbox.DisplayGate;
import com.torlelor.uconnectmobile.toolbox.LocationHelper;
import com.torlelor.uconnectmobile.toolbox.SimCountryUtils;
import com.torlelor.uconnectmobile.toolbox.StringUtils;
import com.torlelor.uconnectmobile.toolbox.VehicleSettings;
import com.selledor.ecodrive.utils.MessageUtility;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class WorkshopFinderFragment extends NavigableFragment implements
		View.OnClickListener, LocationHelper.LocationUpdateCallback, ApiClient.ResponseCallback<List<WorkshopInfo>> , ViewPager.OnPageChangeListener {

	/**
	 * Stays null when the region has no mycar_ws_ string resource; onLocationReceived then skips
	 * the fetch and leaves the screen.
	 */
	private String searchKey;

	private ViewPager pager;
	/**
	 * Assigned only in onSuccess for a non-empty list; every action button reads the current
	 * workshop from it.
	 */
	private WorkshopPagerAdapter workshopAdapter;

	private View leftArrow;
	private View rightArrow;

	private View callButton, addContactButton, locateButton;

	/**
	 * Kept in a field so the confirm listener created along with it can cancel it.
	 */
	private Dialog dialog;

	private LinearLayout workingLayout;

	private LinearLayout loadingLayout;

	/**
	 * Its listener is added in onCreateView and removed in onDestroyView.
	 */
	private LocationHelper locationHelper = new LocationHelper();

	/**
	 * Uppercased country code used to build the search-key resource name.
	 */
	private String regionCode;

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_mycar_findws, container,
				false);

		callButton = view.findViewById(R.id.ws_ic_call);
		addContactButton = view.findViewById(R.id.ws_ic_add);
		locateButton = view.findViewById(R.id.ws_ic_locate);

		pager = (ViewPager) view.findViewById(R.id.workshop_pager);
		pager.addOnPageChangeListener(this);

		workingLayout = (LinearLayout) view.findViewById(R.id.workshop_working);
		loadingLayout = (LinearLayout) view.findViewById(R.id.workshop_loading);

		// The loading layout stays visible until workshops arrive.
		workingLayout.setVisibility(View.GONE);

		loadingLayout.setVisibility(View.VISIBLE);

		leftArrow = view.findViewById(R.id.workshop_holder_left);
		leftArrow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The arrows are disabled at the first and last page by updateNavButtons, so a tap
				// stays inside the adapter's range.
				pager.setCurrentItem(pager.getCurrentItem() - 1);
			}
		});

		rightArrow = view.findViewById(R.id.workshop_holder_right);
		rightArrow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pager.setCurrentItem(pager.getCurrentItem() + 1);
			}
		});

		callButton.setOnClickListener(this);
		addContactButton.setOnClickListener(this);
		locateButton.setOnClickListener(this);

		((OnBoardActivity) getActivity()).setBackButtonVisible(true);
		((OnBoardActivity) getActivity()).setBackButtonIcon(R.drawable.radio_shape);
		((OnBoardActivity) getActivity()).setBackButtonListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				((OnBoardActivity) getActivity()).setBackButtonVisible(false);
				((OnBoardActivity) getActivity()).setFirstMenuVisible(false);
				((OnBoardActivity) getActivity()).setSecondMenuVisible(false);
				openMainScreen();
			}
		});

		// The region and search key are resolved before location updates start, so searchKey is
		// set by the time onLocationReceived runs.
		loadUserRegion();
		locationHelper.addListener(this);
		locationHelper.initializeInBackground(getActivity());
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		locationHelper.removeListener(this);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// Refreshes the arrows and action buttons for the newly shown workshop.
		updateNavButtons(position);
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ws_ic_call:
			WorkshopInfo info = workshopAdapter.getWorkshop(pager
					.getCurrentItem());
			// The phone may be null, but updateNavButtons disables this button in that case.
			AppDialogs.dialPhoneNumber(getActivity(), getContactPhone(info));
			break;
		case R.id.ws_ic_add:
			// Add-contact silently does nothing when DisplayGate does not allow display.
			if (!DisplayGate.isSafeToDisplay()) {
				break;
			}

			final WorkshopInfo workshop = workshopAdapter.getWorkshop(pager
					.getCurrentItem());
			final String companyName = workshop.getCompanyName();
			final String address = buildAddressLine(workshop);
			final String webSite = workshop.getWebSite();
			final String contactPhone = getContactPhone(workshop);
			final String email = workshop.getEmail();

			dialog = AppDialogs.createAddWorkspacePortraitDialog(getContext(),
					companyName, address, webSite, contactPhone,
					new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							// companyName is saved as both the display name and the organization;
							// the web site is shown in the dialog but not saved.
							saveContact(companyName, address, companyName, contactPhone, email);

							dialog.cancel();

							// Checks the contacts again so the button switches to the added icon
							// once the number is found.
							updateContactButton(workshop);
						}
					});

			dialog.show();
			break;
		case R.id.ws_ic_locate:
			// Main-looper handler; the map launch is posted from the dialog's click rather than
			// run inside it.
			Handler handler = new Handler(Looper.getMainLooper());

			final Runnable openMap = new Runnable() {
				@Override
				public void run() {
					WorkshopInfo workshop = workshopAdapter.getWorkshop(pager
							.getCurrentItem());

					// Locale.ENGLISH keeps a decimal point in %f; latitude 45.5 and longitude 9.2
					// give "geo:45.500000,9.200000?q=45.500000,9.200000".
					String uri = String.format(
							Locale.ENGLISH,
							"geo:%f,%f?q=%f,%f",
							workshop.getLatitude(),
							workshop.getLongitude(),
							workshop.getLatitude(),
							workshop.getLongitude());

					Intent foo = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));
					startActivity(foo);
				}
			};

			// Both choices open the same map; the second first switches the DraleLixControl audio
			// source to A2DP.
			AppDialogs.showTwoChoiceDialog(getActivity(),
							"GOOGLE MAP", new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									handler.post(openMap);
								}
							}, new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									DraleLixControl.getInstance().setAudioSource(Constants.AudioSource.A2DP, null);
									handler.post(openMap);
								}
							}).show();
			break;
		}
	}

	private String buildAddressLine(WorkshopInfo workshop) {
		// Returns null when the address is blank, which disables the locate button; otherwise
		// address A, zip Z and town T give "A, Z-T".
		return !StringUtils.isBlank(workshop.getAddress()) ? workshop.getAddress() + ", "
				+ workshop.getZipCode() + "-" + workshop.getTown() : null;
	}

	private String getContactPhone(WorkshopInfo workshop) {
		// Falls back from the service phone to the province name and then the province region,
		// returning the first non-blank value, or null if all are blank.
		if (!StringUtils.isBlank(workshop.getDescServiceTel())) {
			return workshop.getDescServiceTel();
		}
		if (!StringUtils.isBlank(workshop.getProvinceName())) {
			return workshop.getProvinceName();
		}
		if (!StringUtils.isBlank(workshop.getProvinceRegion())) {
			return workshop.getProvinceRegion();
		}

		return null;
	}

	private void updateNavButtons(int position) {
		// With 3 workshops, page 0 disables the left arrow at alpha 0.4 and page 2 does the same
		// for the right arrow.
		leftArrow.setEnabled(position != 0);
		leftArrow.setAlpha((float) (position == 0 ? 0.4 : 1.0));
		rightArrow.setEnabled(position != workshopAdapter.getCount() - 1);
		rightArrow.setAlpha((float) (position != workshopAdapter.getCount() - 1 ? 1.0
				: 0.4));

		WorkshopInfo workshop = workshopAdapter.getWorkshop(position);
		callButton.setEnabled(getContactPhone(workshop) != null);
		locateButton.setEnabled(buildAddressLine(workshop) != null);
		updateContactButton(workshop);
	}

	private void loadUserRegion() {
		// A null country leaves searchKey null, so no fetch happens later.
		regionCode = SimCountryUtils.getCountryOrDefault(getActivity());
		if (regionCode != null) {
			regionCode = regionCode.toUpperCase(Locale.ROOT);
			loadSearchKey();
		}
	}

	private void loadSearchKey() {
		// For region "IT" this looks up the string "mycar_ws_IT"; getIdentifier returns 0 when no
		// such resource exists.
		int id = getResources().getIdentifier("mycar_ws_" + regionCode, "string", getActivity().getPackageName());

		if (id != 0)
			searchKey = getString(id);
	}

	private void openMainScreen() {
		getNavigator().navigateTo(MyCarFragment.class);
	}

	@Override
	public void onSuccess(final List<WorkshopInfo> workshops) {
		runOnActivityThread(new Runnable() {
			@Override
			public void run() {
				// The back stack is cleared before any message tag is shown.
				getNavigator().clearBackStack();
				// An empty result shows the no-workshops message and never reveals the working
				// layout.
				if (workshops.isEmpty()) {
					getNavigator().navigateToTag(
							getString(R.string.message_no_workshops));
				} else {
					workingLayout.setVisibility(View.VISIBLE);
					loadingLayout.setVisibility(View.GONE);

					if (workshops.isEmpty()) {
						getNavigator().navigateToTag(
								getString(R.string.no_results_found));
						openMainScreen();
					} else {
						workshopAdapter = new WorkshopPagerAdapter(workshops);

						pager.setAdapter(workshopAdapter);
						// onPageSelected is not fired for the initial page, so the buttons for
						// page 0 are set here.
						updateNavButtons(0);
					}
				}
			}
		});
	}

	@Override
	public void onFailure(final Exception reason) {
		runOnActivityThread(new Runnable() {
			@Override
			public void run() {
				getNavigator().clearBackStack();
				// UnknownHostException is reported as no internet; any other error is reported as
				// no service.
				if (reason instanceof UnknownHostException) {
					getNavigator().navigateToTag(
							getString(R.string.message_no_internet));
				} else {
					getNavigator().navigateToTag(
							getString(R.string.message_no_service));
				}
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards results so LocationHelper can handle its own requests, such as a location
		// settings prompt.
		locationHelper.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onLocationReceived(Location location) {
		// A fetch needs both a location and a region search key; otherwise the user gets the
		// no-location message and goes back to MyCarFragment.
		if (location != null && searchKey != null) {
			VehicleSettings.newInstance().refresh();
			ApiClient.getInstance().fetchWorkshops(searchKey, location.getLatitude(), location.getLongitude(), 20.0, 1, this);
			workingLayout.setVisibility(View.GONE);
			// Loading replaces the working layout until onSuccess or onFailure runs.
			loadingLayout.setVisibility(View.VISIBLE);
		} else {
			getNavigator().navigateToTag(getString(R.string.message_no_location));
			getNavigator().navigateTo(MyCarFragment.class);
		}
	}

	private String findContactName(String phoneNumber) {
		// Looks up contacts by phone number and reads only the id and display name.
		Uri lookupUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
		String[] mPhoneNumberProjection = {ContactsContract.PhoneLookup._ID, ContactsContract.PhoneLookup.DISPLAY_NAME};
		Cursor cur = getContext().getContentResolver().query(lookupUri, mPhoneNumberProjection, null, null, null);

		// The empty string means no match; updateContactButton compares against it.
		String result = "";

		try {
			if ((cur != null) && (cur.getCount() > 0)) {
				// Only the first matching contact's name is used.
				cur.moveToNext();
				result = cur.getString(cur.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
				return result;
			}
		} finally {
			// Closes the cursor on both the found and not-found paths.
			if (cur != null) {
				cur.close();
			}
		}
		return result;
	}

	private void updateContactButton(WorkshopInfo workshop) {
		// With no matching contact, add is enabled only when a phone exists; once matched, the
		// listener is removed and the added icon is shown.
		if (findContactName(getContactPhone(workshop)).equals("")) {
			addContactButton.setEnabled(getContactPhone(workshop) != null);
			addContactButton.setOnClickListener(this);
			if(addContactButton instanceof ImageView) {
				((ImageView) addContactButton).setImageResource(R.drawable.ic_add_contact_tab);
			}
		} else {
			addContactButton.setOnClickListener(null);
			if(addContactButton instanceof ImageView) {
				((ImageView) addContactButton).setImageResource(R.drawable.ic_added_contact_tab);
			}
		}
	}

	private void saveContact(String mDisplayName, String mAddress, String mCompanyName, String mPhoneNumber, String mEmail) {
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

		// Inserts the raw contact with no account; every later insert links to it through back
		// reference 0, which is this first operation's result.
		ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
				.withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
				.withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null).build());

		// phone name
		if (mDisplayName != null && !mDisplayName.equals("")) {
			ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
					.withValueBackReference(ContactsContract.RawContacts.Data.RAW_CONTACT_ID, 0)
					.withValue(ContactsContract.RawContacts.Data.MIMETYPE,
							ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
					.withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, mDisplayName).build());
		}

		// phone number
		if (mPhoneNumber != null && !mPhoneNumber.equals("")) {
			ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
					.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
					.withValue(ContactsContract.Data.MIMETYPE,
							ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
					.withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, mPhoneNumber)
					.withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE).build());
		}

		//mEmail
		if (mEmail != null && !mEmail.equals("")) {
			ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
					.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
					.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
					.withValue(ContactsContract.CommonDataKinds.Email.DATA, mEmail)
					.withValue(ContactsContract.CommonDataKinds.Email.TYPE, ContactsContract.CommonDataKinds.Email.TYPE_WORK)
					.build());
		}

		//mAddress
		if (mAddress != null && !mAddress.equals("")) {
			ops.add(ContentProviderOperation
					.newInsert(ContactsContract.Data.CONTENT_URI)
					.withValueBackReference(
							ContactsContract.RawContacts.Data.RAW_CONTACT_ID, 0)
					.withValue(
							ContactsContract.Data.MIMETYPE,
							ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE)
					.withValue(
							ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS,
							mAddress)
					.build());
		}

		//mCompanyName
		if (mCompanyName != null && !mCompanyName.equals("")) {

			// The organization row uses the company name with type TYPE_WORK.
			ops.add(ContentProviderOperation
					.newInsert(ContactsContract.Data.CONTENT_URI)
					.withValueBackReference(
							ContactsContract.Data.RAW_CONTACT_ID, 0)
					.withValue(
							ContactsContract.Data.MIMETYPE,
							ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE)
					.withValue(
							ContactsContract.CommonDataKinds.Organization.COMPANY,
							mCompanyName)
					.withValue(
							ContactsContract.CommonDataKinds.Organization.TYPE,
							ContactsContract.CommonDataKinds.Organization.TYPE_WORK)
					.withValue(
							ContactsContract.CommonDataKinds.Organization.TYPE,
							ContactsContract.CommonDataKinds.Organization.TYPE_WORK)
					.build());
		}
		// All rows are applied in one batch; an exception is only logged, and the caller updates
		// the button either way.
		try {
			getContext().getContentResolver().applyBatch(
					ContactsContract.AUTHORITY, ops);
		} catch (Exception e) {
			MessageUtility.printStackTrace(e);
		}
	}
}
