package com.torlelor.uconnectmobile.toolbox;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.ActivityCompat;

import com.torlelor.uconnectmobile.R;

/**
 * Asks for one runtime permission. The answer arrives in the activity's
 * onRequestPermissionsResult with the given request code.
 */
public final class PermissionHelper {

    private PermissionHelper() {
    }

    /**
     * When the user has refused before, the reason is explained first. With finishActivity, the
     * activity is closed if the user declines the explanation.
     */
    public static void requestPermission(final Activity activity, final int requestCode,
            final String permission, final boolean finishActivity) {
        if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
            ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle(R.string.required_permission_title)
                .setMessage(R.string.required_permission_message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (finishActivity) {
                            activity.finish();
                        }
                    }
                })
                .show();
    }
}
