/*
 * Shows a license or about text on a plain screen, taking the title and body as string resource
 * ids from the starting intent's extras.
 */
package com.selledor.ecodrive;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class LicenseActivity extends Activity {

    public static final String EXTRA_TEXT_ID = ".textid";
    public static final String EXTRA_TITLE_ID = ".titleid";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ecodrive_license);
        // Missing extras fall back to default strings.
        setTitle(getIntent().getIntExtra(EXTRA_TITLE_ID, R.string.ecodrive_fiat));
        TextView licenseText = (TextView) findViewById(R.id.license_text);
        licenseText.setText(getIntent().getIntExtra(EXTRA_TEXT_ID, R.string.ecodrive_about));
    }
}
