/*
 * Shows one workshop taken from the "WORKSHOP_INFO" argument and offers actions on it: share it as
 * text, add it to the device contacts after a confirmation dialog, open a geo: URI at its
 * coordinates, call it, or email it. onCreateView stores the workshop in a field that onClick
 * reads later, and click listeners are attached only when the workshop is present. The phone,
 * email, add-contact and path buttons are disabled when their data is missing. Back returns to the
 * workshop list with the same arguments, which still carry "WORKSHOPS", so that list can show them
 * without fetching again.
 */
package com.torlelor.uconnectmobile.carservice;

import android.app.Dialog;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torlelor.uconnectmobile.R;
import com.torlelor.uconnectmobile.UConnectApp;
import com.torlelor.uconnectmobile.model.WorkshopInfo;
import com.torlelor.uconnectmobile.settings.NavigableFragment;
import com.torlelor.uconnectmobile.toolbox.AppDialogs;
import com.torlelor.uconnectmobile.toolbox.StringUtils;
import com.torlelor.uconnectmobile.toolbox.UnitFormatter;
import com.torlelor.uconnectmobile.toolbox.VehicleSettings;
import com.selledor.ecodrive.utils.MessageUtility;

import java.util.ArrayList;
import java.util.Locale;

public class WorkshopDetailsFragment extends NavigableFragment implements View.OnClickListener {

    /**
     * Set in onCreateView. It stays null when the arguments lack WORKSHOP_INFO, and then no
     * listener that reads it is attached.
     */
    private WorkshopInfo workshop;

    /**
     * Returns the first non-blank of the three fields, checked in this fixed order, or null when
     * all are blank. Callers use null to disable the phone and add-contact buttons.
     */
    private static String getPhoneNumber(WorkshopInfo info) {
        if (!StringUtils.isBlank(info.getDescServiceTel())) {
            return info.getDescServiceTel();
        } else if (!StringUtils.isBlank(info.getProvinceName())) {
            return info.getProvinceName();
        } else if (!StringUtils.isBlank(info.getProvinceRegion())) {
            return info.getProvinceRegion();
        }
        return null;
    }

    /**
     * Builds "company\naddress, town", or "company\ntown" when the address is blank.
     */
    private static String buildShareText(WorkshopInfo info) {
        StringBuilder text = new StringBuilder();

        text.append(info.getCompanyName());
        text.append("\n");
        if (!StringUtils.isBlank(info.getAddress())) {
            text.append(info.getAddress());
            text.append(", ");
        }
        text.append(info.getTown());
        return text.toString();
    }

    @Override
    public String getScreenTitle() {
        return UConnectApp.getAppContext().getString(R.string.my_car_section_findws_details).toUpperCase();
    }

    @Override
    public boolean allowsBack() {
        // The arguments still hold WORKSHOPS, so the list screen reuses them instead of requesting
        // workshops again.
        getNavigator().navigateTo(WorkshopListFragment.class, getArguments());
        return true;
    }

    /**
     * Kept in a field so that the confirm listener created inside onClick can cancel the dialog
     * after saving.
     */
    private Dialog contactDialog;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ws_share:
                final Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.message_ws_share));
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, buildShareText(workshop));
                startActivity(Intent.createChooser(shareIntent, null));
                break;
            case R.id.ws_add_contact:
                // Captured as finals so that the dialog's inner listener can use them after
                // onClick returns.
                final String companyName = workshop.getCompanyName();
                final String fullAddress = getFullAddress(workshop);
                final String webSite = workshop.getWebSite();
                final String phone = getPhoneNumber(workshop);
                final String email = workshop.getEmail();

                contactDialog = AppDialogs.createAddWorkspacePortraitDialog(getContext(), companyName, fullAddress, webSite, phone,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // companyName is also passed in the website position. The
                                // contact's organization entry therefore gets the company name,
                                // while webSite is only shown in the dialog.
                                addToContacts(companyName, fullAddress, companyName, phone, email);
                                contactDialog.cancel();
                            }
                        });

                contactDialog.show();
                break;
            case R.id.ws_path:
                // Locale.ENGLISH keeps the decimal point regardless of device locale, and %f
                // prints six decimals. For example, 45.5 and 9.2 give
                // "geo:45.500000,9.200000?q=45.500000,9.200000", with the coordinates repeated as
                // the query.
                Uri uri = Uri.parse(String.format(
                        Locale.ENGLISH, "geo:%f,%f?q=%f,%f",
                        workshop.getLatitude(), workshop.getLongitude(),
                        workshop.getLatitude(), workshop.getLongitude()));
                startActivity(new Intent(android.content.Intent.ACTION_VIEW, uri));
                break;

            case R.id.ws_phone:
                // The button is disabled when getPhoneNumber returns null, so this normally gets a
                // number.
                AppDialogs.showCallConfirmation((Context) getActivity(), getPhoneNumber(workshop)).show();
                break;

            case R.id.ws_email:
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.setType("text/plain");
                // EXTRA_EMAIL takes an array of recipients; only the single workshop address is
                // filled in, with no subject or body.
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{workshop.getEmail()});
                startActivity(Intent.createChooser(emailIntent, ""));
                break;
        }
    }

    @SuppressWarnings("ResourceType")
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Fills the views from the workshop and wires every action button to onClick. A missing
        // bundle or workshop falls back to allowsBack.
        View view = inflater.inflate(R.layout.fragment_car_workshop_details, container, false);

        // retrieve passed workshop information
        if (getArguments() != null) {
            workshop = (WorkshopInfo) getArguments().getSerializable("WORKSHOP_INFO");
            if (workshop != null) {
                ((TextView) view.findViewById(R.id.ws_company)).setText(workshop.getCompanyName());
                ((TextView) view.findViewById(R.id.ws_address)).setText(workshop.getAddress() + ", "
                        + workshop.getZipCode() + "\n" + workshop.getTown());

                ((TextView) view.findViewById(R.id.ws_distance_value)).setText(String.format("%.1f", workshop.getDistance()));
                ((TextView) view.findViewById(R.id.ws_distance_unit)).setText(
                        UnitFormatter.getDistanceUnit(VehicleSettings.newInstance().getMeasurementUnit()));

                // The phone line shows either the number or the "no" text inside the ws_phone
                // format string; only a real number leaves it enabled.
                TextView phoneView = (TextView) view.findViewById(R.id.ws_phone);

                String phone = getPhoneNumber(workshop);
                if (phone == null) {
                    phoneView.setEnabled(false);
                    phone = getString(R.string.message_no);
                }
                phoneView.setText(String.format(getString(R.string.ws_phone), phone));
                phoneView.setOnClickListener(this);

                TextView emailView = (TextView) view.findViewById(R.id.ws_email);
                // A blank email counts as missing, so the email button is disabled and shows the
                // "no" text.
                String email = StringUtils.nullIfBlank(workshop.getEmail());
                if (email == null) {
                    emailView.setEnabled(false);
                    email = getString(R.string.message_no);
                }
                emailView.setText(String.format(getString(R.string.ws_email), email));
                emailView.setOnClickListener(this);

                View addContactView = view.findViewById(R.id.ws_add_contact);
                // Uses the same condition as the phone button, since a contact is only offered
                // when a number exists.
                addContactView.setEnabled(getPhoneNumber(workshop) != null);
                addContactView.setOnClickListener(this);

                View workshopPathView = view.findViewById(R.id.ws_path);
                // Enabled only when getFullAddress is non-null, that is, when the street address
                // is non-blank, although the path action itself uses coordinates.
                workshopPathView.setEnabled(getFullAddress(workshop) != null);
                workshopPathView.setOnClickListener(this);

                view.findViewById(R.id.ws_share).setOnClickListener(this);
            } else {
                allowsBack();
            }
        } else {
            allowsBack();
        }
        return view;
    }

    /**
     * compose user friendly address message
     *
     * @param workshop workshop to use for the address composing
     * @return formatted address
     */
    private static String getFullAddress(WorkshopInfo workshop) {
        // Returns null when the street address is blank. Otherwise it returns "address, zip-town",
        // for example "Main St 1, 12345-Springfield".
        String fullAddress = null;
        if (!StringUtils.isBlank(workshop.getAddress())) {
            fullAddress = workshop.getAddress() + ", " + workshop.getZipCode() + "-"
                    + workshop.getTown();
        }
        return fullAddress;
    }

    /**
     * add this WS info to contacts list
     *
     * @param companyName WS company
     * @param address     WS address
     * @param website     WS website
     * @param phone       WS phone
     * @param email       WS email
     */
    private void addToContacts(String companyName, String address, String website, String phone, String email) {

        // Builds one batch: the raw contact insert must stay at index 0, because every data row
        // uses a back-reference to index 0 to get the new raw contact id. Each data row is added
        // only for a non-null, non-empty value.
        ArrayList<ContentProviderOperation> op_list = new ArrayList<>();

        // Null account type and name create a contact that is not tied to any sync account.
        op_list.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
                .build());

        // Names
        if (companyName != null && !companyName.equals("")) {
            op_list.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE,
                            ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME,
                            companyName).build());
        }
        // Phone Numbers
        if (phone != null && !phone.equals("")) {
            op_list.add(ContentProviderOperation.newInsert(
                    ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(
                            ContactsContract.Data.RAW_CONTACT_ID, 0)
                    .withValue(
                            ContactsContract.Data.MIMETYPE,
                            ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, phone)
                    .withValue(ContactsContract.CommonDataKinds.Phone.TYPE,
                            ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)
                    .build());
        }
        // Email
        if (email != null && !email.equals("")) {
            op_list.add(ContentProviderOperation.newInsert(
                    ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(
                            ContactsContract.Data.RAW_CONTACT_ID, 0)
                    .withValue(
                            ContactsContract.Data.MIMETYPE,
                            ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Email.DATA, email)
                    .withValue(ContactsContract.CommonDataKinds.Email.TYPE,
                            ContactsContract.CommonDataKinds.Email.TYPE_WORK)
                    .build());
        }
        // Address
        if (address != null && !address.equals("")) {
            op_list.add(ContentProviderOperation.newInsert(
                    ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(
                            ContactsContract.Data.RAW_CONTACT_ID, 0)
                    .withValue(
                            ContactsContract.Data.MIMETYPE,
                            ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE)
                    .withValue(
                            ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS,
                            address)
                    .build());
        }

        // Organization
        if (website != null && !website.equals("")) {
            op_list.add(ContentProviderOperation
                    .newInsert(android.provider.ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE,
                            ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Organization.COMPANY,
                            website)
                    .withValue(ContactsContract.CommonDataKinds.Organization.TYPE,
                            ContactsContract.CommonDataKinds.Organization.TYPE_WORK)
                    .withValue(ContactsContract.CommonDataKinds.Organization.TYPE,
                            ContactsContract.CommonDataKinds.Organization.TYPE_WORK)
                    .build());
        }

        try {
            // The batch is applied in a single call, and any exception, such as a missing contacts
            // permission, is only logged, so the user gets no error message.
            getContext().getContentResolver().applyBatch(ContactsContract.AUTHORITY, op_list);
        } catch (Exception e) {
            MessageUtility.printStackTrace(e);
        }
    }
}
