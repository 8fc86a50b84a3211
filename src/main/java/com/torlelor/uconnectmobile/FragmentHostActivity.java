/*
 * Hosts one fragment at a time in a container view that a subclass supplies, and implements
 * Navigator on top of it. Each navigation call swaps the container content in a fade transaction
 * and records the new fragment in currentFragment. That field then passes activity results on to
 * the fragment and lets it block the back button. The same interface also drives a progress dialog
 * that is built lazily, shown by goBack and dismissed by clearBackStack and on each onPause, plus
 * short toast messages. Subclasses must override getContainerId, since class-based navigation
 * throws while it returns -1.
 */
package com.torlelor.uconnectmobile;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.torlelor.uconnectmobile.settings.NavigableFragment;
import com.torlelor.uconnectmobile.toolbox.AppDialogs;
import com.torlelor.uconnectmobile.toolbox.Navigator;
import com.selledor.ecodrive.utils.MessageUtility;

public class FragmentHostActivity extends AppCompatActivity implements Navigator {

    /**
     * Assigned only through setCurrentFragment, so changes made by the fragment manager itself,
     * such as state restore, are not reflected here.
     */
    private Fragment currentFragment;
    /**
     * Created on the first goBack call and reused after that.
     */
    private Dialog progressDialog;
    private Toast toast;

    /**
     * Dismisses the progress dialog only if it exists and is showing, so it does nothing before
     * goBack has ever run.
     */
    @Override
    public void clearBackStack() {
        Dialog progress = this.progressDialog;
        if (progress != null && progress.isShowing()) {
            this.progressDialog.dismiss();
        }
    }

    /**
     * Shows the progress indicator, building it through AppDialogs only on the first call.
     */
    @Override
    public void goBack() {
        if (progressDialog == null) {
            progressDialog = AppDialogs.showProgressIndicator(this);
        }
        progressDialog.show();
    }

    protected Fragment getCurrentFragment() {
        return currentFragment;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Default handling runs first, then every result is also passed to the tracked fragment,
        // if there is one.
        super.onActivityResult(requestCode, resultCode, data);
        if (this.currentFragment != null) {
            this.currentFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // Default back handling runs unless the current fragment is a NavigableFragment whose
        // allowsBack returns true; in that case the press is consumed here and nothing else
        // happens.
        if (this.currentFragment == null || !(this.currentFragment instanceof NavigableFragment)
                || !((NavigableFragment) this.currentFragment).allowsBack()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the progress dialog so it does not stay on screen after the activity leaves the
        // foreground.
        clearBackStack();
    }

    @Override
    public void navigateTo(Class<? extends Fragment> fragment) {
        navigateTo(fragment, null);
    }

    @Override
    public void navigateTo(Class<? extends Fragment> fragmentClass, Bundle arguments,
            boolean force) {

        // With the base getContainerId returning -1, this always throws.
        if (getContainerId() == -1) {
            throw new IllegalArgumentException(
                    "The activity should define a frame id for the fragment to be attached to!");
        }
        // Unless forced, navigating to the class already shown does nothing; for example, a second
        // call with the same class creates no new instance and keeps the old arguments.
        if (!force && this.currentFragment != null
                && this.currentFragment.getClass().equals(fragmentClass)) {
            return;
        }
        try {
            // Needs a public no-argument constructor; failures are only logged, and
            // currentFragment stays unchanged.
            Fragment newFragment = fragmentClass.newInstance();
            if (arguments != null) {
                newFragment.setArguments(arguments);
            }
            getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.fadein, R.anim.fadeout, R.anim.fadein, R.anim.fadeout)
                    .replace(getContainerId(), newFragment).commitAllowingStateLoss();
            setCurrentFragment(newFragment);
        } catch (InstantiationException e) {
            MessageUtility.printStackTrace(e);
        } catch (IllegalAccessException e) {
            MessageUtility.printStackTrace(e);
        }
    }

    protected void setCurrentFragment(Fragment fragment) {
        this.currentFragment = fragment;
    }

    @Override
    public void navigateTo(Class<? extends Fragment> fragment, Bundle arguments) {
        navigateTo(fragment, arguments, false);
    }

    protected int getContainerId() {
        return -1;
    }

    @Override
    public void navigateTo(Fragment fragment) {
        // Same-class check as above, but with no force option and no container id check.
        if (this.currentFragment != null && this.currentFragment.getClass().equals(fragment.getClass())) {
            return;
        }
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.fadein, R.anim.fadeout, R.anim.fadein, R.anim.fadeout)
                .replace(getContainerId(), fragment).commitAllowingStateLoss();
        setCurrentFragment(fragment);
    }

    @Override
    public void navigateToTag(final String tag) {
        // Posted to the UI thread so callers may use any thread; the previous toast is cancelled
        // first, so a new message replaces it instead of queuing behind it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (FragmentHostActivity.this.toast != null) {
                    FragmentHostActivity.this.toast.cancel();
                    FragmentHostActivity.this.toast = null;
                }
                FragmentHostActivity.this.toast = Toast.makeText(FragmentHostActivity.this, tag, Toast.LENGTH_SHORT);
                FragmentHostActivity.this.toast.show();
            }
        });
    }
}
