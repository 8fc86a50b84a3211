/*
 * Shows a dialog whose seek bar picks a vehicle's default load in steps of 25, and shows the
 * matching load value in a text view. Pressing Done dismisses the dialog, then sends the shown
 * value to the network service as an update request for the given token and vehicle. A progress
 * dialog stays up while the request runs. Each listener callback posts to the main looper to
 * dismiss the progress dialog and show a success or error alert. Only the four-argument
 * constructor sets the context, token, vehicle and starting load; the one-argument constructor
 * leaves mContext null, and configureLoad uses it for the progress dialog and alerts.
 */
package com.selledor.ecodrive.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.selledor.ecodrive.R;
import com.selledor.ecodrive.model.service.user.UpdateDefaultLoadRequest;
import com.selledor.ecodrive.net.Fault;
import com.selledor.ecodrive.net.NetworkService;
import com.selledor.ecodrive.net.NetworkServiceListener;
import com.selledor.ecodrive.ui.custom.component.LoadSeekBar;
import com.selledor.ecodrive.util.Utils;

public class LoadDialog extends Dialog {
  
    private String mAuthToken;
    private String mVehicleId;
    private Typeface mTypeface;
    private Button btnDone;
    private LoadSeekBar sbLoad;
    private Context mContext;
    private Handler mHandler;
    private ProgressDialog progress;
    
    /**
     * The starting load. It fills the text view and sets the seek bar's first position.
     */
    private int vehicleLoad;
    /**
     * The last load picked on the seek bar. It stays 0 until the user moves the bar.
     */
    private int payload=0;
    
    private TextView tvLoad;
    public LoadDialog(Context context) {
        super(context);
        mTypeface = Utils.getTypeface(context, "Franks.ttf");
    }
    


    public LoadDialog(Context context, String authToken, String vehicleId, int mLoad) {
        super(context);
        mTypeface = Utils.getTypeface(context, "Franks.ttf");
        mContext= context;
        mAuthToken= authToken;
        mVehicleId = vehicleId;
        vehicleLoad= mLoad;
    }
    
    
    /**
     * Reads the value back from tvLoad rather than from a field. tvLoad holds either the starting
     * vehicleLoad or the last snapped payload, so both cases send what the user sees.
     */
    private void configureLoad() {
        // An indeterminate spinner with empty title and message. Every listener path dismisses it.
        progress =  ProgressDialog.show(mContext, "", "", true);
        int value = Integer.parseInt(tvLoad.getText().toString());
        UpdateDefaultLoadRequest request = new UpdateDefaultLoadRequest();
        request.setAuthToken(mAuthToken);
        request.setVehicleId(mVehicleId);
        request.setDefaultLoad(value);
        // Every result handler posts its dismiss and alert work to the main looper, because that
        // work touches views.
        request.setListener(new NetworkServiceListener<Void>() {
            private void showError() {
                // Builds and shows the error alert, then looks up its message TextView and sets
                // the text to 17 sp.
                TextView tv = (TextView) new AlertDialog.Builder(mContext)
                        .setMessage(R.string.ecodrive_load_error)
                        .setPositiveButton(R.string.ecodrive_close, new OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        }).show()
                        .findViewById(android.R.id.message);
    
                tv.setTextSize(17);
            }
            private void showSuccess() {
                TextView tv = (TextView) new AlertDialog.Builder(mContext)
                        .setMessage(R.string.ecodrive_load_updated)
                        .setPositiveButton(R.string.ecodrive_close, new OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        }).show()
                        .findViewById(android.R.id.message);
    
                tv.setTextSize(17);
            }
            
            @Override
            public void requestFailed(int arg0) {
                // This overload receives a status code; it is logged and then handled like the
                // other failures.
                Utils.shortLong("REQUEST UPDATE DEFAULT LOAD status " + arg0);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    
                    @Override
                    public void run() {
                        progress.dismiss();
                        showError();
                    }
                });
            }
            
            @Override
            public void requestFault(Fault arg0) {
                Utils.shortLong("REQUEST UPDATE DEFAULT LOAD Fault " + arg0.getAdditionalInfo());
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    
                    @Override
                    public void run() {
                        progress.dismiss();
                        showError();
                    }
                });
            }
            
            @Override
            public void requestPerformed(Void arg0) {
                Utils.shortLong("REQUEST UPDATE DEFAULT LOAD performed");
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                
                @Override
                public void run() {
                    progress.dismiss();
                    showSuccess();
                }
            });
                
                // Logs whether the response carried a value. This runs after the UI work has been
                // posted, not after it has run.
                if (arg0 != null) {
                    Utils.shortLong("REQUEST UPDATE DEFAULT LOAD - RESULT");
                } else {
                    Utils.shortLong("REQUEST UPDATE DEFAULT LOAD - NULL RESULT");
                }
            }
            
            @Override
            public void requestFailed(Throwable arg0) {
                Utils.shortLong("REQUEST UPDATE DEFAULT LOAD Throwable " + arg0.getLocalizedMessage());
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    
                    @Override
                    public void run() {
                        progress.dismiss();
                        showError();
                    }
                });
            }
        });
        
        NetworkService.getInstance().executeRequest(request);
    }
    
    /**
     * Maps the seek bar steps 0, 25, 50, 75 and 100 to loads 1, 250, 500, 750 and 1005. For
     * example, 50 gives 500, and any value that is not a step falls through to 1.
     */
    public int percentToLoad(int a){
        int load = 1;
        switch(a){
        case 0:
            load=1;
            break;
           
        case 25:
            load=250;
            break;
        case 50:
            load=500;
            break;
        case 75:
            load=750;
            break;
        case 100:
            load=1005;
            break;
        }
        return load;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Resources res = this.getContext().getResources();
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ecodrive_dialog_load);
        // Cancelling or tapping outside closes the dialog without sending any update.
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        
        btnDone = (Button) findViewById(R.id.load_done);
        btnDone.setBackgroundColor(res.getColor(R.color.load_blue));
        btnDone.setTextColor(res.getColor(android.R.color.white));
        btnDone.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // The dialog closes before the request starts. The progress dialog and alerts use
                // mContext, not this dialog.
                dismiss();
                configureLoad();
            }
        });
      
        tvLoad = (TextView) findViewById(R.id.settings_load);
        tvLoad.setText(String.valueOf(vehicleLoad));
        // Converts a load back to the 0–100 scale by dividing by 10.05. For example, 500 / 10.05 ≈
        // 49.75 rounds to 50, and 1005 gives 100. The listener is attached afterwards, so this
        // first position is not snapped and the text keeps the exact vehicleLoad.
        double progRange = vehicleLoad / 10.05;
        sbLoad = (LoadSeekBar) findViewById(R.id.seekbar_load);
        sbLoad.setProgress((int) Math.round(progRange));
        sbLoad.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                
            }
            
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                
            }
            
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                int pMod = 25;
                // snap to the nearest step of 25
                progress = Math.round(progress / (float) pMod) * pMod;
                seekBar.setProgress(progress);
                payload=percentToLoad(progress);
               
                tvLoad.setText(String.valueOf(payload));
            }
        });
    }
    
}
