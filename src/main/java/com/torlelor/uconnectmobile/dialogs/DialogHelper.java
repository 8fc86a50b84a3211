/*
 * Builds non-cancelable AlertDialogs with one or two buttons, each dimming the screen behind it at
 * 0.8 and using R.style.dialog_animation for its window animations. The single-button variant
 * supplies its own centred, black, 10dp-padded TextViews for the title and message, while the
 * two-button variant uses the builder's standard title and message. Button labels are upper-cased
 * in the default locale, and each click is forwarded to a listener that may be null.
 */
package com.torlelor.uconnectmobile.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

import com.torlelor.uconnectmobile.R;

import java.util.Locale;

public class DialogHelper {
    public static AlertDialog createSingleButtonDialog(Context _context,
                                                       String titleStr,
                                                       String messageStr,
                                                       String buttonText,
                                                       final PositiveClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(_context, 3);
        // 10 dp in pixels for the current display; at density 2.0 this is 20.0, cast to 20 px for
        // each padding side.
        final float paddingPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10.0f, _context.getResources().getDisplayMetrics());
        // Only null skips the custom title; an empty string still yields an empty padded title
        // bar.
        if (titleStr != null) {
            TextView titleView = new TextView(_context);
            titleView.setText(titleStr);
            titleView.setGravity(Gravity.CENTER);
            titleView.setPadding((int) paddingPx, (int) paddingPx, (int) paddingPx, (int) paddingPx);
            titleView.setTextColor(ContextCompat.getColor(_context, android.R.color.black));
            builder.setCustomTitle(titleView);
        }

        // The message view is always added, even for a null or empty message.
        TextView messageView = new TextView(_context);
        messageView.setText(messageStr);
        messageView.setPadding((int) paddingPx, (int) paddingPx, (int) paddingPx, (int) paddingPx);
        messageView.setTextColor(ContextCompat.getColor(_context, android.R.color.black));
        messageView.setGravity(Gravity.CENTER);
        builder.setView(messageView);

        // buttonText must not be null because it is upper-cased here, and the casing follows the
        // device's default locale. The handler does not dismiss; a standard AlertDialog button
        // dismisses the dialog after its handler runs.
        builder.setPositiveButton(buttonText.toUpperCase(Locale.getDefault()), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    listener.onPositive(dialog);
                }
            }
        });
        // With cancelation off, the back key and outside touches cannot close the dialog, so the
        // button is the only way out.
        builder.setCancelable(false);
        AlertDialog dialog = builder.create();
        // getAttributes returns the window's current parameters object, so the animation set here
        // and the dim amount set next are both applied by the setAttributes call below.
        dialog.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.dimAmount = 0.8f;
        dialog.getWindow().setAttributes(lp);
        // dimAmount has a visible effect only while FLAG_DIM_BEHIND is set.
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        return dialog;
    }

    public static AlertDialog createTwoButtonDialog(Context _context,
                                                    String titleStr,
                                                    String messageStr,
                                                    String buttonPositiveText,
                                                    final PositiveClickListener positiveListener,
                                                    String buttonNegativeText,
                                                    final NegativeClickListener negativeListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(_context);
        // A null or empty title or message is left out, unlike the single-button variant, which
        // always adds a message view.
        if (!TextUtils.isEmpty(titleStr)) {
            builder.setTitle(titleStr);
        }

        if (!TextUtils.isEmpty(messageStr)) {
            builder.setMessage(messageStr);
        }

        builder.setPositiveButton(buttonPositiveText.toUpperCase(Locale.getDefault()), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (positiveListener != null) {
                    positiveListener.onPositive(dialog);
                }
            }
        });
        // The negative label must also be non-null.
        builder.setNegativeButton(buttonNegativeText.toUpperCase(Locale.getDefault()), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (negativeListener != null) {
                    negativeListener.onNegative(dialog);
                }
                // The negative handler dismisses explicitly after notifying the listener, so the
                // dialog closes even when no negative listener is given.
                dialog.dismiss();
            }
        });

        builder.setCancelable(false);

        AlertDialog dialog = builder.create();
        dialog.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.dimAmount = 0.8f;
        dialog.getWindow().setAttributes(lp);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        return dialog;
    }

    public interface PositiveClickListener {
        void onPositive(DialogInterface dialog);
    }

    public interface NegativeClickListener {
        void onNegative(DialogInterface dialog);
    }
}
