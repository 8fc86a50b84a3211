/*
 * Hosts the settings screens in one frame. FragmentHostActivity swaps fragments into
 * content_frame, and each swap copies the fragment's screen title into the header, starting with
 * the settings list.
 */
package com.torlelor.uconnectmobile;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.torlelor.uconnectmobile.settings.NavigableFragment;
import com.torlelor.uconnectmobile.carservice.SettingsListFragment;

public class SettingsActivity extends FragmentHostActivity implements View.OnClickListener {
    private TextView contentTitleView;

    @Override
    protected int getContainerId() {
        return R.id.content_frame;
    }

    @Override
    protected void setCurrentFragment(Fragment fragment) {
        super.setCurrentFragment(fragment);
        // Every fragment shown here must implement NavigableFragment, because this cast throws
        // ClassCastException otherwise.
        showTitle(((NavigableFragment) fragment).getScreenTitle());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ic_back:
                // The header back icon behaves exactly like the system back key.
                onBackPressed();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        contentTitleView = (TextView) findViewById(R.id.content_title);
        findViewById(R.id.ic_back).setOnClickListener(this);

        navigateTo(SettingsListFragment.class);
    }

    private void showTitle(final String title) {
        contentTitleView.setText(title);
    }
}
