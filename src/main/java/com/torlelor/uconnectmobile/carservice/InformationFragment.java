/*
 * Shows app, device and OS details on a settings screen, plus underlined links that open bundled
 * PDF documents. A link click copies the matching asset into an external-storage folder and asks
 * another app to view that file as a PDF. If no app can handle PDFs, a dialog says so.
 */
package com.torlelor.uconnectmobile.carservice;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torlelor.uconnectmobile.R;
import com.torlelor.uconnectmobile.UConnectApp;
import com.torlelor.uconnectmobile.settings.NavigableFragment;
import com.torlelor.uconnectmobile.support.AppLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class InformationFragment extends NavigableFragment implements View.OnClickListener {

    /**
     * The UnderlineSpan covers the whole text, from index 0 to its length.
     */
    private void underlineText(TextView textView, String text) {
        SpannableString content = new SpannableString(text);
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        textView.setText(content);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings_information, container, false);

        TextView appNameText = (TextView) view.findViewById(R.id.info_app_name);
        appNameText.setText(String.format(getString(R.string.settings_info_app_name), getString(R.string.app_name)));

        TextView appVersionText = (TextView) view.findViewById(R.id.info_version);
        // The version shown is a fixed string formatted into the template, not read from the
        // package.
        appVersionText.setText(String.format(getString(R.string.settings_info_version), "1.1.7"));

        TextView deviceManufacturerText = (TextView) view.findViewById(R.id.info_device_manufacturer);
        // MANUFACTURER, MODEL and VERSION.RELEASE come straight from android.os.Build.
        deviceManufacturerText.setText(String.format(getString(R.string.settings_info_device_manufacturer), Build.MANUFACTURER));

        TextView deviceModelText = (TextView) view.findViewById(R.id.info_device_model);
        deviceModelText.setText(String.format(getString(R.string.settings_info_device_model), Build.MODEL));

        TextView osVersionText = (TextView) view.findViewById(R.id.info_os_version);
        osVersionText.setText(String.format(getString(R.string.settings_info_os_version), Build.VERSION.RELEASE));

        TextView creditsLinkText = (TextView) view.findViewById(R.id.info_link_credits);
        creditsLinkText.setOnClickListener(this);
        underlineText(creditsLinkText, getString(R.string.settings_info_link_credits));

        TextView privacyLinkText = (TextView) view.findViewById(R.id.info_link_privacy_policy);
        privacyLinkText.setOnClickListener(this);
        underlineText(privacyLinkText, getString(R.string.settings_info_link_privacy));

        TextView termsLinkText = (TextView) view.findViewById(R.id.info_link_legal_notes);
        termsLinkText.setOnClickListener(this);
        underlineText(termsLinkText, getString(R.string.settings_info_link_legal_notes));

        TextView licensesLinkText = (TextView) view.findViewById(R.id.info_link_licenses);
        licensesLinkText.setOnClickListener(this);
        underlineText(licensesLinkText, getString(R.string.settings_info_link_licenses));

        return view;
    }

    @Override
    public String getScreenTitle() {
        return UConnectApp.getAppContext()
                .getString(R.string.settings_section_info);
    }

    @Override
    public boolean allowsBack() {
        getNavigator().navigateTo(SettingsListFragment.class);
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.info_link_credits:
            // Credits and licenses share one document.
            case R.id.info_link_licenses:
                openPdf("licenses.pdf");
                break;

            case R.id.info_link_legal_notes:
                openPdf("terms_and_conditions.pdf");
                break;
        }
    }

    private void openPdf(String filename) {
        // The folder is UConnect/pdf under the external storage root; mkdirs also creates any
        // missing parent folders.
        String path = Environment.getExternalStorageDirectory() + File.separator + "UConnect" +  File.separator + "pdf";
        File file = new File(path);
        File ret = new File(path + File.separator + filename);
        if (!file.exists()) {
            file.mkdirs();
        }
        InputStream in = null;
        FileOutputStream out = null;
        // The asset is copied on every click, and FileOutputStream truncates an earlier copy of
        // the same name. Errors are only logged, so the method goes on to the existence check.
        try{
            in = getActivity().getAssets().open(filename);
            out = new FileOutputStream(ret);
            copyStream(in, out);
        }catch (Exception e){
            AppLogger.logDebug("aAa","EX: " + e);
        } finally {
            // Each close has its own try, so a failing close of one stream does not skip closing
            // the other.
            try { if (in != null) in.close(); } catch (IOException ignored) {}
            try { if (out != null) out.close(); } catch (IOException ignored) {}
        }
        File decodedFile = new File(path + File.separator + filename);
        // The viewer is launched only if the file exists. If opening the output failed, no new
        // file was created, but a copy left by an earlier click is still shown.
        if(decodedFile.exists()) {
            Uri pdfFileUri = Uri.fromFile(decodedFile);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(pdfFileUri,"application/pdf");
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            try {
                startActivity(intent);
            } catch(ActivityNotFoundException e) {
                new AlertDialog.Builder(getActivity())
                        .setMessage(R.string.no_pdf_application)
                        .setPositiveButton(R.string.message_ok, null)
                        .create()
                        .show();
            }
        }
    }

    private void copyStream(InputStream input, OutputStream output)
            throws IOException {
        // Copies in 1024-byte chunks until read returns -1. Only bytesRead bytes are written each
        // time, so a 2500-byte asset goes out as 1024, 1024 and 452 bytes.
        byte[] buffer = new byte[1024];
        int bytesRead;
        while ((bytesRead = input.read(buffer)) != -1) {
            output.write(buffer, 0, bytesRead);
        }
    }
}
