/*
 * Asks the user to accept the terms and optionally location use, can open the EULA and location
 * texts in LicenseActivity, and reports the location choice through a callback. Acceptance is
 * stored in the "ecodrive.pref" preferences; when already stored, the confirm box is shown checked
 * and locked, which enables the accept button at once. Back cannot close the dialog; it ends
 * through the accept button, which dismisses it, or the decline button, which cancels it.
 */
package com.selledor.ecodrive.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.selledor.ecodrive.LicenseActivity;
import com.selledor.ecodrive.R;
import com.selledor.ecodrive.util.Log;
import com.selledor.ecodrive.util.Utils;

public class DisclaimerDialog extends Dialog {

  /**
   * Receives whether the location box was checked when the user pressed accept.
   */
  public interface OnMyDialogResult {
    void finish(boolean result);
  }

  OnMyDialogResult mDialogResult; // the callback

  Context mContext;
  CheckBox locationCheckbox;

  public DisclaimerDialog(Context context) {
    super(context);

    mContext = context;
  }

  public DisclaimerDialog(Context context, int theme) {
    super(context, theme);

    mContext = context;
  }

  protected DisclaimerDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
    super(context, cancelable, cancelListener);

    mContext = context;
  }

  public void setDialogResult(OnMyDialogResult dialogResult) {
    mDialogResult = dialogResult;
  }

  /**
   * Writes both flags in one commit: the accepted flag is always true, the location flag follows
   * the checkbox. It opens the same private preferences file that onCreate reads, but through the
   * owner activity, which must be set.
   */
  private void setDisclaimerAccepted() {
    Log.d("TAG", "Location checkbox: " + locationCheckbox.isChecked());
    SharedPreferences.Editor editor =
        getOwnerActivity().getSharedPreferences("ecodrive.pref", 0).edit();
    editor.putBoolean("ecodrive.pref.key.accepted", true);
    editor.putBoolean("ecodrive.pref.location.accepted", locationCheckbox.isChecked());
    editor.commit();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.ecodrive_dialog_disclaimer);
    setTitle(Utils.getString(mContext, R.string.ecodrive_alert_disclaimer));
    setCancelable(false);

    locationCheckbox = (CheckBox) findViewById(R.id.cb_location);

    SharedPreferences settings = mContext.getSharedPreferences("ecodrive.pref", 0);
    boolean noshow = settings.getBoolean("ecodrive.pref.key.accepted", false);

    Log.d("TAG", "EULA shared prefs: " + noshow);

    final Button button = (Button) findViewById(R.id.button_accept);
    final CheckBox cb = (CheckBox) findViewById(R.id.dont_show);
    // Registered before the stored flag is applied, so setChecked(true) below fires it and enables
    // the accept button.
    cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        button.setEnabled(isChecked);
      }
    });

    // Once acceptance is stored, the box stays checked and the user cannot uncheck it.
    if (noshow) {
      cb.setChecked(true);
      cb.setEnabled(false);
    }

    final Button buttonEula = (Button) findViewById(R.id.button_show_eula);
    buttonEula.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        Intent myIntent = new Intent(getContext(), LicenseActivity.class);
        // LicenseActivity receives resource ids for the title and the body, not the texts
        // themselves.
        myIntent.putExtra(".titleid", R.string.ecodrive_eula);
        myIntent.putExtra(".textid", R.string.ecodrive_eula_text);

        getContext().startActivity(myIntent);
      }
    });

    final Button buttonLocation = (Button) findViewById(R.id.button_show_location);
    buttonLocation.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        Intent myIntent = new Intent(getContext(), LicenseActivity.class);
        myIntent.putExtra(".titleid", R.string.ecodrive_location);
        myIntent.putExtra(".textid", R.string.ecodrive_location_text);

        getContext().startActivity(myIntent);
      }
    });

    final Button buttonNotaccept = (Button) findViewById(R.id.button_notaccept);
    buttonNotaccept.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        // Declining does not call mDialogResult and saves nothing.
        cancel();
      }
    });

    button.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        // Acceptance is saved only when the confirm box is checked; the callback and dismiss run
        // either way.
        if (cb.isChecked()) {
          setDisclaimerAccepted();
        }

        if (mDialogResult != null) {
          mDialogResult.finish(locationCheckbox.isChecked());
        }

        dismiss();
      }
    });
  }

  @Override
  protected void onStart() {
    super.onStart();

    // Reset on every showing, so the location choice starts unchecked each time and is never
    // prefilled from the stored preference.
    locationCheckbox.setChecked(false);
  }
}
