/*
 * Shows a full-screen disclaimer until it is accepted, then an eleven-page swipeable tutorial.
 * onCreate picks the DisclaimerFragment or the pager from the stored acceptance flag. Accepting
 * stores the flag and fades to the pager in the same container. The pager fragment keeps
 * currentPage in step with the dots and its close button, which advances from page 0 to 10 and
 * closes the activity on the last page. Back is ignored unless the starting intent enabled it.
 */
package com.torlelor.uconnectmobile;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.torlelor.uconnectmobile.model.DisclaimerHelper;
import com.torlelor.uconnectmobile.settings.DisclaimerFragment;

public class TutorialActivity extends FragmentActivity {
    /**
     * Set from the backbuttonenabled extra; while false the back key does nothing.
     */
    private boolean backButtonEnabled = false;

    public void hideSystemUi() {
        View decor = getWindow().getDecorView();
        // Called from onResume so the full-screen state is restored each time the activity returns
        // to the foreground.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    @Override
    public void onBackPressed() {
        // disposing the back button
        if (backButtonEnabled) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);

        boolean disclaimerAccepted = DisclaimerHelper.isDisclaimerAccepted(this);

        Fragment fragment;
        // Without acceptance the disclaimer comes first, and tutorialListener swaps in the pager
        // when it is accepted.
        if (!disclaimerAccepted) {
            DisclaimerFragment disclaimerFragment = new DisclaimerFragment();
            disclaimerFragment.setAcceptListener(tutorialListener);
            fragment = disclaimerFragment;
        } else {
            fragment = new TutorialPagerFragment();
        }

        // replace keeps a single fragment in containerFragment; on recreation onCreate runs again
        // and re-checks the stored flag.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.containerFragment, fragment)
                .commit();

        Bundle bundle = getIntent().getExtras();
        if(bundle != null) {
            // Defaults to false when the extra is absent.
            backButtonEnabled = bundle.getBoolean("backbuttonenabled",false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        hideSystemUi();
    }

    private DisclaimerFragment.AcceptListener tutorialListener = new DisclaimerFragment.AcceptListener() {
        @Override
        public void onAccept() {
            // The flag is stored before the swap, so a later launch goes straight to the pager.
            DisclaimerHelper.setDisclaimerAccepted(TutorialActivity.this, true);

            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();

            TutorialPagerFragment fragment = new TutorialPagerFragment();
            // The fade animations are set for both the forward and the pop direction.
            ft.setCustomAnimations(R.anim.fadein, R.anim.fadeout, R.anim.fadein, R.anim.fadeout);
            ft.replace(R.id.containerFragment, fragment).commit();
        }


    };

    public void closeTutorial() {
        finish();
    }

    public static class TutorialPagerFragment extends Fragment {

        private ViewPager viewPager;
        private PagerAdapter pagerAdapter;
        /**
         * Index of the page shown, 0 to 10. updateDots keeps it in step, and the page listener
         * calls updateDots on every selection.
         */
        private int currentPage;
        private Button closeButton;

        private void finishTutorial() {
            ((TutorialActivity) getActivity()).closeTutorial();
        }

        // moves to the next page unless the last page is shown
        private void goToNextPage() {
            // The last index is 10 because the adapter has 11 pages, so getCount and this bound
            // must change together. Example: on page 9 a tap moves to 10; on page 10 the close
            // button finishes instead.
            if (currentPage < 10) {
                currentPage++;
                viewPager.setCurrentItem(currentPage);
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_tutorial, container, false);

            viewPager = (ViewPager) rootView.findViewById(R.id.pager);
            pagerAdapter = new TutorialPagerAdapter(getChildFragmentManager());
            viewPager.setAdapter(pagerAdapter);

            viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    // getView() is used because this runs after onCreateView has returned; it can
                    // be null once the view is gone, which updateDots tolerates.
                    updateDots(getView(), position);
                }
            });

            // Keeps up to three pages on each side of the current one alive, so nearby pages are
            // not rebuilt while swiping.
            viewPager.setOffscreenPageLimit(3);

            closeButton = (Button) rootView.findViewById(R.id.close_button);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The same button advances on every page but the last, where it closes the
                    // tutorial.
                    if (currentPage >= 10) {
                        finishTutorial();
                    } else {
                        goToNextPage();
                    }
                }
            });

            // The pager starts at page 0, so the first dot is lit before any selection event
            // arrives.
            updateDots(rootView, 0);

            return rootView;
        }

        private void updateDots(View rootView, int position) {
            // currentPage is updated even when the view is null, so button logic stays right.
            // Pager position i lights the i-th child of the dot container and dims all others.
            currentPage = position;
            if (rootView != null) {
                LinearLayout pageDotsContainer = (LinearLayout) rootView.findViewById(R.id.page_dot_container);
                for (int i = 0; i < pageDotsContainer.getChildCount(); i++) {
                    View dot = pageDotsContainer.getChildAt(i);

                    if (i == position) {
                        dot.setEnabled(true);
                    } else {
                        dot.setEnabled(false);
                    }
                }
            }
        }

        /**
         * FragmentStatePagerAdapter destroys page fragments outside the offscreen range, keeping
         * only their saved state, and rebuilds them through getItem.
         */
        private class TutorialPagerAdapter extends FragmentStatePagerAdapter {

            public TutorialPagerAdapter(FragmentManager fm) {
                super(fm);
            }

            @Override
            public Fragment getItem(int position) {
                return TutorialPageFragment.newInstance(position);
            }

            @Override
            public int getCount() {
                return 11;
            }
        }
    }

    public static class TutorialPageFragment extends Fragment {
        private int pageIndex;

        public static TutorialPageFragment newInstance(int pageIndex) {
            TutorialPageFragment fragment = new TutorialPageFragment();
            Bundle args = new Bundle();
            // The index travels in the arguments bundle, which the framework restores with the
            // fragment after recreation.
            args.putInt("page", pageIndex);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            Bundle args = getArguments();
            pageIndex = args.getInt("page");
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            ViewGroup layout;
            // Pager positions do not follow layout numbers. 0 shows page_1, 1 to 5 show page_2 to
            // page_6, 6 to 9 show page_8 to page_11, and 10 shows page_7 last. Any other index
            // also falls to page_1.
            switch (pageIndex) {
                case 1:
                    layout = (ViewGroup) inflater.inflate(R.layout.fragment_tutorial_page_2, container, false);
                    break;
                case 2:
                    layout = (ViewGroup) inflater.inflate(R.layout.fragment_tutorial_page_3, container, false);
                    break;
                case 3:
                    layout = (ViewGroup) inflater.inflate(R.layout.fragment_tutorial_page_4, container, false);
                    break;
                case 4:
                    layout = (ViewGroup) inflater.inflate(R.layout.fragment_tutorial_page_5, container, false);
                    break;
                case 5:
                    layout = (ViewGroup) inflater.inflate(R.layout.fragment_tutorial_page_6, container, false);
                    break;
                case 6:
                    layout = (ViewGroup) inflater.inflate(R.layout.fragment_tutorial_page_8, container, false);
                    break;
                case 7:
                    layout = (ViewGroup) inflater.inflate(R.layout.fragment_tutorial_page_9, container, false);
                    break;
                case 8:
                    layout = (ViewGroup) inflater.inflate(R.layout.fragment_tutorial_page_10, container, false);
                    break;
                case 9:
                    layout = (ViewGroup) inflater.inflate(R.layout.fragment_tutorial_page_11, container, false);
                    break;
                case 10:
                    layout = (ViewGroup) inflater.inflate(R.layout.fragment_tutorial_page_7, container, false);
                    break;
                default:
                    layout = (ViewGroup) inflater.inflate(R.layout.fragment_tutorial_page_1, container, false);
                    break;
            }

            View closeButton = layout.findViewById(R.id.close_button);
            // Only layouts that contain close_button get a listener; in the others findViewById
            // returns null and the step is skipped.
            if (closeButton != null) {
                closeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((TutorialActivity) (getActivity(
                        ))).closeTutorial();
                    }
                });
            }

            return layout;
        }
    }
}
