/*
 * Hosts two tabs, History and Favorites, over a ViewPager whose pages are the workout history
 * fragment and the favorites fragment. Selecting a tab saves its position under "tabPosition" in
 * the shared preferences and moves the pager to that page. Swiping the pager updates the tab strip
 * through a page-change listener. When the view is created, the pager opens at the saved position,
 * or at 0 if none has been saved.
 */
package com.ralrinix.android.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ralrinix.android.R;

public class FragmentWorkoutHistoryTabHost extends Fragment {

    /**
     * Bundle key under which newInstance stores its text argument.
     */
    private static final String TEXT_FRAGMENT = "TEXT_FRAGMENT";
    /**
     * The same preferences file name that both page fragments use; the saved tab position is
     * stored there.
     */
    private static final String PREFS_FILE = "WODGlobalPrefs";
    private FragmentActivity myContext;
    private ViewPager viewPager;

    RelativeLayout tabViewLayout;
    SharedPreferences pref;

        @Override
        public void onAttach(Context context) {
            // Stored before super.onAttach. onCreateView reads the preferences through it, and a
            // host that is not a FragmentActivity fails this cast.
            myContext = (FragmentActivity) context;
            super.onAttach(context);
        }
        /**
         * Returns a new fragment that carries the text argument. The instance it is called on is
         * left unchanged.
         */
        public FragmentWorkoutHistoryTabHost newInstance(String text) {

            FragmentWorkoutHistoryTabHost mFragment = new FragmentWorkoutHistoryTabHost();
            Bundle mBundle = new Bundle();
            mBundle.putString(TEXT_FRAGMENT, text);
            mFragment.setArguments(mBundle);
            return mFragment;
        }

        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            pref =  myContext.getSharedPreferences(  PREFS_FILE, Context.MODE_PRIVATE);
            View rootView = inflater.inflate(R.layout.fragment_recent_workout_tab_host, container, false);
            tabViewLayout = (RelativeLayout)rootView.findViewById(R.id.tabViewLayout);

            viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);

            final TabLayout tabLayout = (TabLayout) rootView.findViewById(R.id.tabs);
            tabLayout.addTab(tabLayout.newTab().setText("History"));
            tabLayout.addTab(tabLayout.newTab().setText("Favorites"));
            tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
            // The page count comes from the tab count, so the two tabs added above must match the
            // cases in getItem.
            final ViewPagerAdapter adapter = new ViewPagerAdapter
                    (getChildFragmentManager(), tabLayout.getTabCount());
            // Keeps the tab highlight in step when the user swipes between pages.
            viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
            tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

                // One editor is created together with the listener and reused for every selection.
                SharedPreferences.Editor editor = pref.edit();


                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    editor.putInt("tabPosition",tab.getPosition());
                    // apply writes asynchronously, so selecting a tab does not wait on storage.
                    editor.apply();
                    viewPager.setCurrentItem(tab.getPosition());


                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {

                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }
            });

            viewPager.setAdapter(adapter);
            // Called after setAdapter, because the pager has no pages before that. The stored
            // position defaults to 0, the History tab.
            viewPager.setCurrentItem(pref.getInt("tabPosition",0));


            rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            return rootView;
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
        }

    /********************* Adpater class for Tabs *******************/

    private class ViewPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Number of pages, taken from the host's tab count.
         */
        int mNumOfTabs;

        ViewPagerAdapter(FragmentManager fm, int NumOfTabs) {
            // Receives the child fragment manager, so the page fragments are managed inside this
            // host.
            super(fm);
            this.mNumOfTabs = NumOfTabs;
        }

        @Override
        public Fragment getItem(int position) {

            // Position 0 maps to history and position 1 to favorites. Any other position returns
            // null.
            Fragment mFragment = null;
            switch (position) {
                case 0:
                    mFragment = new FragmentWorkoutsHistory().newInstance("History");
                    break;
                case 1:
                     mFragment = new FragmentWorkoutFavorites().newInstance("Favorites");
                    break;

            }
            return mFragment;
        }

        @Override
        public int getCount() {
            return mNumOfTabs;
        }
    }
}
