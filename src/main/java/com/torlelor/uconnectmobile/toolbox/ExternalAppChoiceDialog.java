package com.torlelor.uconnectmobile.toolbox;

import android.content.Context;
import android.view.View;

import com.torlelor.uconnectmobile.R;

/**
 * The two-choice prompt before opening another app from the car screen: the left action (OK) opens
 * it as it is, the right action (Phone) is the one where the caller first switches the car to the
 * phone's audio. Either action closes the dialog.
 */
public class ExternalAppChoiceDialog extends AppDialogs.TwoButtonDialog {

    public ExternalAppChoiceDialog(Context context, View.OnClickListener leftListener,
            View.OnClickListener rightListener) {
        super(context);
        setMessage(context.getString(R.string.external_app_warning));
        setLeftAction(context.getString(R.string.message_ok), leftListener);
        setRightAction(context.getString(R.string.media_source_mobile), rightListener);
    }
}
