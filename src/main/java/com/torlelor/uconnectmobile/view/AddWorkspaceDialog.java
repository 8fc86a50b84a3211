/*
 * Dialog that inflates the add-workspace layout, fills its four text fields from strings the
 * caller supplies and passes clicks on the add and cancel buttons to listeners the caller
 * supplies. All views are looked up once in the constructor, so the setters can be called right
 * after construction, before the dialog is shown.
 */
package com.torlelor.uconnectmobile.view;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.torlelor.uconnectmobile.R;
import com.torlelor.uconnectmobile.toolbox.BaseDialog;

public class AddWorkspaceDialog  extends BaseDialog{
    private TextView nameText;
    private TextView addressText;
    private TextView numberText;
    private TextView enterpriseText;
    private Button addButton;
    private Button cancelButton;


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
     * Delegates to the two-argument constructor with the app's default dialog style.
     */
    public AddWorkspaceDialog(Context context) {
        this(context, R.style.AppTheme_DialogDefault);
    }

    public AddWorkspaceDialog(Context context, int theme) {
        super(context, theme);
        // The layout must be set before the lookups below, because findViewById searches the
        // dialog's content view.
        setContentView(R.layout.dialog_add_ws);
        nameText = (TextView) findViewById(R.id.ws_add_name);
        addressText = (TextView) findViewById(R.id.ws_add_address);
        enterpriseText = (TextView) findViewById(R.id.ws_add_enterprise);
        numberText = (TextView) findViewById(R.id.ws_add_number);
        cancelButton = (Button) findViewById(R.id.btn_cancel);
        addButton = (Button) findViewById(R.id.btn_add);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Neither button dismisses the dialog here; the caller's listener decides that. Calling a
     * setter again replaces the earlier listener.
     */
    public void setAddClickListener(View.OnClickListener listener){
        addButton.setOnClickListener(listener);
    }

    public void setCancelClickListener(View.OnClickListener listener){
        cancelButton.setOnClickListener(listener);
    }
}
