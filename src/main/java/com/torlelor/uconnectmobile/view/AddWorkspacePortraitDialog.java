/*
 * Full-screen variant of the add-workspace dialog. It configures its own window first (no title,
 * transparent background, match-parent size, cancel on an outside touch), then inflates the
 * portrait layout and caches the same four text fields and two buttons. Callers fill the fields
 * through the setters and receive button clicks through the listener setters.
 */
package com.torlelor.uconnectmobile.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.torlelor.uconnectmobile.R;

public class AddWorkspacePortraitDialog extends Dialog {
    private TextView nameText;
    private TextView addressText;
    private TextView numberText;
    private TextView enterpriseText;
    private Button addButton;
    private Button cancelButton;

    public AddWorkspacePortraitDialog(Context context) {
        this(context, R.style.AppTheme_DialogDefault);
    }
    public void setAddress(String address){
        addressText.setText(address);
    }

    public void setEnterprise(String enterprise){
        enterpriseText.setText(enterprise);
    }

    public void setName(String name){
        nameText.setText(name);
    }

    public void setNumber(String number){
        numberText.setText(number);
    }

    /**
     * The title feature must be requested before setContentView, because Android rejects window
     * feature requests once content has been added.
     */
    public AddWorkspacePortraitDialog(Context context, int theme) {
        super(context, theme);
        // Set dialog as no title
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Dismiss the dialog when touched outside
        setCanceledOnTouchOutside(true);

        // A transparent background means only the layout's own drawing shows, not the theme's
        // window background.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
        Window window = getWindow();
        // Copying the current attributes first keeps every other window setting, so only width and
        // height change.
        wmlp.copyFrom(window.getAttributes());
        wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wmlp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(wmlp);

        setContentView(R.layout.dialog_add_ws_portrait);
        nameText = (TextView) findViewById(R.id.ws_add_name);
        addressText = (TextView) findViewById(R.id.ws_add_address);
        enterpriseText = (TextView) findViewById(R.id.ws_add_enterprise);
        numberText = (TextView) findViewById(R.id.ws_add_number);
        cancelButton = (Button) findViewById(R.id.btn_cancel);
        addButton = (Button) findViewById(R.id.btn_add);

    }

    public void setAddClickListener(View.OnClickListener listener){
        addButton.setOnClickListener(listener);
    }

    public void setCancelClickListener(View.OnClickListener listener){
        cancelButton.setOnClickListener(listener);
    }
}
