package com.torlelor.uconnectmobile.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.widget.CheckBox;

import com.torlelor.uconnectmobile.R;

/**
 * Asks the user to allow location access all the time, from the app's system settings page, and
 * offers a "don't show again" box that the caller reads when the dialog is dismissed.
 */
public class BackgroundLocationDialog extends AlertDialog {

    private final CheckBox doNotShowCheckBox;

    public BackgroundLocationDialog(final Activity activity) {
        super(activity);
        setTitle(R.string.Loc_Perm_01);
        setMessage(activity.getString(R.string.Loc_Perm_02));
        doNotShowCheckBox = new CheckBox(activity);
        doNotShowCheckBox.setText(R.string.do_not_show_again);
        setView(doNotShowCheckBox, 48, 0, 48, 0);
        setButton(BUTTON_POSITIVE, activity.getString(R.string.section_settings), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", activity.getPackageName(), null));
                activity.startActivity(intent);
            }
        });
        setButton(BUTTON_NEGATIVE, activity.getString(android.R.string.cancel), (OnClickListener) null);
    }

    public boolean isDoNotShowChecked() {
        return doNotShowCheckBox.isChecked();
    }
}
