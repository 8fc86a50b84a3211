/*
 * Shows the capture moment layout and does nothing more.
 */
package com.torlelor.uconnectmobile.capturemoments.activities;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.torlelor.uconnectmobile.R;

public class CaptureMomentsActivity extends AppCompatActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.capture_moment_activity_layout);
    }

    /**
     * An empty override, so the back button does nothing in this activity.
     */
    @Override
    public void onBackPressed() {
    }
}
