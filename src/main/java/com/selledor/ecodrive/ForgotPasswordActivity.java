/*
 * Screen that requests a password reset for an e-mail address. resetPassword(View) checks the
 * address, builds the reset URL from configuration and sends a POST with requester, Basic
 * authorization and language headers on the thread-pool executor. The activity is itself the
 * RequestListener, so the result arrives in onRequestFinished or onRequestCancelled, and both undo
 * the loading panel and the disabled button. A JSON response with a positive "code" leads to
 * GoToLoginActivity with reset-specific texts; other JSON is shown as an error dialog, and a body
 * that is not JSON gets a generic error.
 */
package com.selledor.ecodrive;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.selledor.ecodrive.enums.Environments;
import com.selledor.ecodrive.httpLib.CustomResponse;
import com.selledor.ecodrive.httpLib.Request;
import com.selledor.ecodrive.httpLib.RequestListener;
import com.selledor.ecodrive.httpLib.UCHeader;
import com.selledor.ecodrive.utils.EcodriveKeysHelper;
import com.selledor.ecodrive.utils.Functions;
import com.selledor.ecodrive.utils.MessageUtility;

import java.io.UnsupportedEncodingException;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPasswordActivity extends Activity implements RequestListener {

    /**
     * Inline error text under the field; showError("") clears it on each edit and whenever
     * hideKeyboard runs.
     */
    private TextView errorDescription;
    private ProgressDialog mDialog;

    private void showError(String error) {
        errorDescription.setText(error);
    }

    /**
     * Back starts Login and finishes this screen, using the in-left/out-right pair, the reverse of
     * the forward transition used on success.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, Login.class);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.ecodrive_activity_in_left,
                R.anim.ecodrive_activity_out_right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ecodrive_activity_forgot_password);


        TextView logo = (TextView) findViewById(R.id.logo);
        TextView txtActivityTitle = (TextView) findViewById(R.id.txt_activity_title);
        // When the layout has a title view, the title is shown in place of the logo; layouts
        // without it keep the logo.
        if (txtActivityTitle != null) {
            txtActivityTitle.setText(getString(R.string.ecodrive_FORGOT_PASSWORD_ACTIVITY_TITLE));
            txtActivityTitle.setVisibility(View.VISIBLE);
            logo.setVisibility(View.INVISIBLE);
        }
        errorDescription = (TextView) findViewById(R.id.errorDescription);

        // Tapping anywhere on the content root hides the keyboard, which also clears the error
        // text.
        findViewById(android.R.id.content).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                hideKeyboard();
            }
        });

        // Each edit clears the error and restores the normal field background, undoing the red
        // background resetPassword sets for an invalid address. The SDK check uses setBackground
        // from API 16 and setBackgroundDrawable below it.
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            @SuppressLint("NewApi")
            public void onTextChanged(CharSequence s, int start, int before, int count) {


                showError("");
                if (Build.VERSION.SDK_INT >= 16) {
                    ((EditText) (findViewById(R.id.txt_username)))
                            .setBackground(getResources()
                                    .getDrawable(R.drawable.ecodrive_editextcustom));
                } else {
                    ((EditText) (findViewById(R.id.txt_username)))
                            .setBackgroundDrawable(getResources()
                                    .getDrawable(R.drawable.ecodrive_editextcustom));
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {


            }


            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        EditText txtUserName = ((EditText) findViewById(R.id.txt_username));
        // The username field takes focus at start, and the watcher is attached to it.
        txtUserName.requestFocus();
        txtUserName.addTextChangedListener(textWatcher);

    }

    /**
     * CANCELLATO
     */
    @Override
    public void onRequestCancelled() {
        // Stop progress bar
        findViewById(R.id.loadingPanel).setVisibility(View.GONE);
        // Enabled the button
        findViewById(R.id.btn_login).setEnabled(true);
        // Dismiss dialog
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    /**
     * TERMINATO
     */
    @Override
    public void onRequestFinished(CustomResponse response) {

        // Status and raw body are logged under the FORGOT_PASSWORD tag before any parsing.
        MessageUtility.inlineDebug("FORGOT_PASSWORD", "response status:" + response.getStatusCode());
        MessageUtility.inlineDebug("FORGOT_PASSWORD", "response body:" + response.getBody());

        // Stop progress bar
        findViewById(R.id.loadingPanel).setVisibility(View.GONE);
        // Enabled the button
        findViewById(R.id.btn_login).setEnabled(true);
        // Dismiss dialog
        if (mDialog != null) {
            mDialog.dismiss();
        }
        // json stays null when the body is not valid JSON, which selects the generic error dialog
        // at the end.
        JSONObject json = null;
        try {
            json = new JSONObject(response.getBody());
        } catch (JSONException e) {
        }

        if(json != null){
            // code keeps -1 when the key is missing or cannot be read as an int, so such a
            // response counts as an error. Only values above 0 count as success: 1 opens
            // GoToLoginActivity, while 0 or -1 open the error dialog.
            int code = -1;
            try {
                code = json.getInt("code");
            } catch (JSONException e) {
            }
            if(code > 0){
                // The four extras supply GoToLoginActivity's title, two text lines and button
                // label. CHANGE_PASSWORD is not set, so that screen will not clear logout data.
                Intent intent = new Intent(this, GoToLoginActivity.class);
                intent.putExtra(GoToLoginActivity.TITLE, getString(R.string.ecodrive_GO_TO_LOGIN_FP_TITLE));
                intent.putExtra(GoToLoginActivity.H1, getString(R.string.ecodrive_GO_TO_LOGIN_FP_H1));
                intent.putExtra(GoToLoginActivity.H2, getString(R.string.ecodrive_GO_TO_LOGIN_FP_H2));
                intent.putExtra(GoToLoginActivity.BUTTON, getString(R.string.ecodrive_GO_TO_LOGIN_BUTTON));
                finish();
                startActivity(intent);
                overridePendingTransition(R.anim.ecodrive_activity_in_right,
                        R.anim.ecodrive_activity_out_left);
            } else {
                // Functions derives the dialog texts from the JSON error: index 0 is the title,
                // index 1 the description.
                String [] errTitleDesc = Functions.getIAMErrorTitleAndDescription(this, json);
                String errorTitle = errTitleDesc[0];
                String errorDesc = errTitleDesc[1];
                new AlertDialog.Builder(this).setTitle(errorTitle).setMessage(errorDesc)
                        .setNegativeButton(getString(R.string.ecodrive_FORGOT_PASSWORD_OK), null)
                        .show();
            }
        } else {
            // Non-JSON body: fixed localized error title and message.
            new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.ecodrive_FORGOT_PASSWORD_ERROR))
                    .setMessage(getString(R.string.ecodrive_FORGOT_PASSWORD_GENERIC_ERROR))
                    .setNegativeButton(getString(R.string.ecodrive_FORGOT_PASSWORD_OK), null)
                    .show();
        }
    }

    /**
     * Checks the typed address. A valid one sends the reset request; an invalid one shows an
     * inline error, turns the field red and gives it focus again.
     */
    @SuppressLint("NewApi")
    public void resetPassword(View v) {

        hideKeyboard();

        EditText edUserName = ((EditText) findViewById(R.id.txt_username));

        String username = edUserName.getText().toString();

        if (Functions.validateEmail(username)) {
            String baseUrl = com.selledor.ecodrive.utils.Configuration.getInstance().getUrl("resetPassword");
            String requestUrl = baseUrl.replace("#keyvalue#", "username=" + username);
            MessageUtility.inlineDebug("FORGOT_PASSWORD", "URL" + requestUrl);
            // This activity is passed as the listener; the request only runs when
            // executeOnExecutor is called below, after the headers have been set.
            Request request = new Request(this, this)
                    .post(requestUrl);
            // The production environment selects the _PROD key and secret, any other environment
            // the _PRE pair; the requester value is the same for both.
            boolean isPROd = com.selledor.ecodrive.utils.Configuration.getInstance().getEnvironment() == Environments
                    .ENV_PROD;

            EcodriveKeysHelper keysHelper = EcodriveKeysHelper.getInstance(this);
            String iamK = keysHelper.getIAMParameter(isPROd ? "ecodriveIAMK_PROD" : "ecodriveIAMK_PRE");
            String iamS = keysHelper.getIAMParameter(isPROd ? "ecodriveIAMS_PROD" : "ecodriveIAMS_PRE");
            String requester = keysHelper.getIAMParameter("ecodriveIAMRequester");
            String baseEncodePassword  = "";
            try {
                // Basic credential: key and secret joined by a colon, then Base64-encoded with
                // NO_WRAP so the header value has no line breaks.
                baseEncodePassword = new String(Base64.encode((iamK +":" + iamS).getBytes(), Base64.NO_WRAP), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                MessageUtility.printStackTrace(e);
            }
            // Accept-Language carries only the language code of the default locale, e.g. "it" for
            // an Italian locale.
            request.setHeaders(new UCHeader[]{
                    new UCHeader("IdmB2c-Application-Requester", requester),
                    new UCHeader("Authorization", "Basic " + baseEncodePassword),
                    new UCHeader("Accept-Language", Locale.getDefault().getLanguage())});
            // The thread-pool executor lets this task run in parallel with other AsyncTasks
            // instead of waiting on the serial default executor.
            request.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            // Disable the button
            findViewById(R.id.btn_login).setEnabled(false);
            // Start progress bubble
            Animation fadeIn = AnimationUtils.loadAnimation(getApplicationContext(),
                    android.R.anim.fade_in);
            // The panel fades in, and the button stays disabled until a listener callback restores
            // both.
            View loadingPanel = findViewById(R.id.loadingPanel);
            loadingPanel.setAnimation(fadeIn);
            loadingPanel.setVisibility(View.VISIBLE);
        } else {
            // An invalid address sends nothing; the red background stays until the next edit fires
            // the text watcher.
            showError(getResources().getString(R.string.ecodrive_insert_valid_email_address));
            if (Build.VERSION.SDK_INT >= 16) {
                ((EditText) findViewById(R.id.txt_username)).setBackground(getResources()
                        .getDrawable(R.drawable.ecodrive_editextcustom_red));
            } else {
                ((EditText) findViewById(R.id.txt_username)).setBackgroundDrawable(
                        getResources().getDrawable(R.drawable.ecodrive_editextcustom_red));
            }

            ((EditText) findViewById(R.id.txt_username)).requestFocus();
        }
    }

    /**
     * Clears the inline error and hides the soft keyboard for the focused view; with no focused
     * view, only the error is cleared. Because resetPassword calls it first, each attempt starts
     * with no error shown.
     */
    private void hideKeyboard() {

        // Hide error if it was visible
        showError("");

        if (getCurrentFocus() != null) {
			/* Hide keyboard */
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

}
