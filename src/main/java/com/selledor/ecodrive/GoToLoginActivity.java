/*
 * Confirmation screen that shows a title, two text lines and a button label taken from intent
 * extras, and opens Login when the button is pressed. Back is ignored, so the button is the only
 * way out. When the CHANGE_PASSWORD extra is present, the button also clears logout data before
 * opening Login with FLAG_ACTIVITY_CLEAR_TOP.
 */
package com.selledor.ecodrive;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.selledor.ecodrive.utils.ApplicationContextProvider;

public class GoToLoginActivity extends Activity {
    public static final String TITLE = "TITLE";
    public static final String H1 = "H1";
    public static final String H2 = "H2";
    public static final String BUTTON = "BUTTON";
    public static final String CHANGE_PASSWORD = "CHANGE_PASSWORD";
    /**
     * Set when any string is stored under CHANGE_PASSWORD; the value itself is not read.
     */
    private boolean operationChangePassword = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ecodrive_activity_go_to_login);

        String title = null;
        String h1 = null;
        String h2 = null;
        // "START" survives only when the intent has no extras at all; with extras but no BUTTON
        // key, getString returns null and the button shows no text.
        String button = "START";
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            title = extras.getString(TITLE);
            h1 = extras.getString(H1);
            h2 = extras.getString(H2);
            button = extras.getString(BUTTON);
            if (extras.getString(CHANGE_PASSWORD) != null) {
                this.operationChangePassword = true;
            }
        }

        // Without a title, the logo stays visible and the title view is left as the layout defines
        // it.
        if (title != null) {
            ((TextView) findViewById(R.id.txt_activity_title)).setText(title);
            ((TextView) findViewById(R.id.txt_activity_title)).setVisibility(View.VISIBLE);
            findViewById(R.id.logo).setVisibility(View.INVISIBLE);
        }

        ((TextView) findViewById(R.id.txt_h1)).setText(h1);
        ((TextView) findViewById(R.id.txt_h2)).setText(h2);

        findViewById(R.id.btn_go_to_login).setOnClickListener(goToLoginButtonClickListener);
        ((Button) findViewById(R.id.btn_go_to_login)).setText(button);

    }

    @Override
    public void onBackPressed() {
        return;
    }

    private View.OnClickListener goToLoginButtonClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (operationChangePassword) {
                // Logout data is cleared before Login starts, so Login opens without the previous
                // session's data.
                ApplicationContextProvider.clearDataForLogout();
            }
            Intent intent = new Intent(GoToLoginActivity.this, Login.class);
            // Any activities above an existing Login instance in the task are removed instead of a
            // new Login being stacked on top of them.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
            overridePendingTransition(R.anim.ecodrive_activity_in_right,
                    R.anim.ecodrive_activity_out_left);
        }
    };

}
