/*
 * Shows a workout leaderboard screen: a spinner of workouts above a two-tab pager with Leaderboard
 * and Feed pages. When the screen is created, WODLeaderBoardWorkoutsTask loads the workout list
 * into the spinner. Each spinner selection runs WODLeaderBoardUserDetailsTask, which puts its
 * results in the public static fields leaderboardUserDetails, totalRecords and wodWorkouts before
 * it attaches the pager adapter. SharedPreferences hold the chosen tab, an optional workout and
 * location to preselect, and the last chosen workout. The workouts load must run before the
 * details load, because only the workouts load creates the static user list that the details load
 * clears.
 */
package com.ralrinix.android.fragments;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.ralrinix.android.R;
import com.ralrinix.android.activity.MainActivity;
import com.ralrinix.android.activity.tasks.WODLeaderBoardUserDetailsTask;
import com.ralrinix.android.activity.tasks.WODLeaderBoardWorkoutsTask;
import com.ralrinix.android.adapter.LeaderboardCustomSpinnerAdapter;
import com.ralrinix.android.model.Response.WODLeaderBoardResponse;
import com.ralrinix.android.model.WODLeaderboard;
import com.ralrinix.android.model.WODLeaderboardUserDetails;
import com.ralrinix.android.model.WODLeaderboardWorkouts;
import com.ralrinix.android.model.WODWorkouts;
import com.ralrinix.android.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.springframework.http.HttpStatus;

public class FragmentLeaderboardsTabHost extends AppCompatActivity {

    /**
     * Created once in onCreate, but attached to the pager only after a details load succeeds.
     */
    private ViewPagerAdapter adapter;
    private static final String PREFS_FILE = "WODGlobalPrefs";
    RelativeLayout tabViewLayout;
    SharedPreferences pref;
    /**
     * Replaced by a new empty list on each workouts load, then cleared and refilled on each
     * details load.
     */
    public static List<WODLeaderboardUserDetails> leaderboardUserDetails;
    /**
     * Set to 0 before each details load and then parsed from the response header's count.
     */
    public static int totalRecords = 0;
    LinearLayout retryLayout, noWorkoutsLayout;
    private Spinner workoutSpinner;
    /**
     * Workouts from the details response; only the first entry's users and workout are used.
     */
    private List<WODLeaderboardWorkouts> wodLeaderboardWorkouts;
    /**
     * Workouts from the list response, in spinner order, so a spinner position indexes straight
     * into this list.
     */
    private List<WODLeaderboardWorkouts> wodLeaderboardWorkoutsSpinner;
    /**
     * Both receivers are registered in onCreate and unregistered in onDestroy; each one only
     * finishes the activity.
     */
    private BroadcastReceiver leaderboardMessageReceiver;
    private BroadcastReceiver logoutMessageReceiver;
    /** The loading dialog, dismissed in onDestroy when the screen closes during a load. */
    private ProgressDialog progressDialog;
    /**
     * The workout of the first entry in the last successful details response.
     */
    public static WODWorkouts wodWorkouts;
    private ViewPager viewPager;
    /**
     * Shown while the workout list loads; the details load picks one of the next two messages by
     * the stored tab position.
     */
    private String AUTH_PROGRESS_MSG = "Retrieving workout details.";
    private String AUTH_PROGRESS_MSG_FEED = "Retrieving feed details.";
    private String AUTH_PROGRESS_MSG_LEADERBOARD = "Retrieving leaderboard details.";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window flags are set before setContentView so the layout is inflated full screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.fragment_leaderboard_tab_host);

        String workoutTitle;
        // Uses the "workoutTitle" extra as the title when present, otherwise "Leaderboards".
        if (getIntent().getStringExtra("workoutTitle") != null) {
            workoutTitle = getIntent().getStringExtra("workoutTitle");
        } else {
            workoutTitle = "Leaderboards";
        }

        setTitle(workoutTitle);

        // The same preferences object is passed into both tasks' constructors and read by their
        // callbacks.
        pref = this.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setContentInsetStartWithNavigation(0);
        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            // Enable the Up button
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        Typeface robotoCondensedRegular = Typeface.createFromAsset(getResources().getAssets()
                , "RobotoCondensed-Regular.ttf");

        Typeface robotoCondensedBold = Typeface.createFromAsset(getResources().getAssets()
                , "RobotoCondensed-Bold.ttf");

        // An "ACTION_LEADERBOARD" broadcast closes this screen.
        final IntentFilter intentFilterLeaderBoard = new IntentFilter();
        intentFilterLeaderBoard.addAction("ACTION_LEADERBOARD");
        leaderboardMessageReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                FragmentLeaderboardsTabHost.this.finish();
            }
        };
        registerReceiver(leaderboardMessageReceiver, intentFilterLeaderBoard);

        final IntentFilter intentFilterLogout = new IntentFilter();
        intentFilterLogout.addAction("ACTION_LOGOUT");
        logoutMessageReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                FragmentLeaderboardsTabHost.this.finish();
            }
        };
        registerReceiver(logoutMessageReceiver, intentFilterLogout);

        // The retry, no-workouts and tab panels all start hidden; each load decides which one to
        // show.
        retryLayout = (LinearLayout) findViewById(R.id.retryLayout);
        retryLayout.setVisibility(View.GONE);

        noWorkoutsLayout = (LinearLayout) findViewById(R.id.noWorkoutsLayout);
        noWorkoutsLayout.setVisibility(View.GONE);

        tabViewLayout = (RelativeLayout) findViewById(R.id.tabViewLayout);
        tabViewLayout.setVisibility(View.GONE);

        TextView noWorkoutLabel = (TextView) findViewById(R.id.noWorkoutLabel);
        noWorkoutLabel.setTypeface(robotoCondensedRegular);

        TextView retryLabelTxt = (TextView) findViewById(R.id.retryLabelTxt);
        retryLabelTxt.setTypeface(robotoCondensedRegular);

        Button retryButton = (Button) findViewById(R.id.retryButton);
        retryButton.setTypeface(robotoCondensedBold);
        // Retry reruns the whole workouts load, not just the details load for the current workout.
        retryButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FragmentLeaderboardsTabHost.this.getLeaderboardWorkoutsTask();
            }

        });

        workoutSpinner = (Spinner) findViewById(R.id.workoutSpinner);
        viewPager = (ViewPager) findViewById(R.id.viewpager);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.addTab(tabLayout.newTab().setText("Leaderboard"));
        tabLayout.addTab(tabLayout.newTab().setText("Feed"));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        // The tab count is passed in so the pager has exactly one page per tab, here two.
        adapter = new ViewPagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount());

        // Swiping the pager updates the selected tab, and selecting a tab moves the pager, so the
        // two stay in step.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            // One editor is created with the listener and reused for every tab selection.
            SharedPreferences.Editor editor = pref.edit();

            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                // "tabPosition" is read later to choose the details progress message and to
                // restore the page after each reload.
                editor.putInt("tabPosition", tab.getPosition());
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
        // Started last so every view the task callbacks touch has already been found.
        getLeaderboardWorkoutsTask();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.empty_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle presses on the action bar items
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up goes through onBackPressed, so it also resets MainActivity.isAppMinimize.
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Runs after the superclass handling, which normally finishes this activity.
        MainActivity.isAppMinimize = false;
    }

    @SuppressLint("StaticFieldLeak")
    public void getLeaderboardWorkoutsTask() {

        // Hides every result panel and shows the spinner; only the empty-list outcome hides the
        // spinner again.
        tabViewLayout.setVisibility(View.GONE);
        retryLayout.setVisibility(View.GONE);
        noWorkoutsLayout.setVisibility(View.GONE);
        workoutSpinner.setVisibility(View.VISIBLE);

        // Discards user details left from an earlier workout before a new list arrives.
        leaderboardUserDetails = new ArrayList<>(0);

        new WODLeaderBoardWorkoutsTask(pref) {

            // Replaced in onPreExecute by the dialog that ProgressDialog.show returns.
            ProgressDialog dialog = new ProgressDialog(FragmentLeaderboardsTabHost.this);

            @Override
            protected void onPreExecute() {

                // Also stored in progressDialog so onDestroy can dismiss it when the screen closes
                // during a load.
                dialog = progressDialog = ProgressDialog.show(FragmentLeaderboardsTabHost.this, "",
                        AUTH_PROGRESS_MSG, true);
            }

            @Override
            protected void onPostExecute(WODLeaderBoardResponse response) {

                // A closed screen has nothing left to show. Otherwise the dialog is dismissed
                // before any branch, so it closes on every outcome, including exceptions below.
                if (isDestroyed()) return;
                dialog.dismiss();

                try {
                    // The header code is compared as a string, so only a code of exactly "200"
                    // counts as success.
                    if (response != null && "200".equalsIgnoreCase(response.getHeader().getCode())) {

                        WODLeaderboard leaderboard = response.getData();
                        wodLeaderboardWorkoutsSpinner = leaderboard.getWorkouts();

                        if (wodLeaderboardWorkoutsSpinner != null && wodLeaderboardWorkoutsSpinner.size() > 0) {

                            try {
                                tabViewLayout.setVisibility(View.VISIBLE);

                                LeaderboardCustomSpinnerAdapter myAdapter = new LeaderboardCustomSpinnerAdapter(FragmentLeaderboardsTabHost.this, android.R.layout.simple_spinner_dropdown_item, wodLeaderboardWorkoutsSpinner);
                                // Spinner selections start the details load through the listener
                                // installed below.
                                workoutSpinner.setAdapter(myAdapter);

                                // "WorkoutID" and "leaderboardLocationID" form a pending
                                // preselection, used only when both are present. For example,
                                // WorkoutID "12" with leaderboardLocationID "3" selects the first
                                // entry whose workout_id is 12 and location_id is 3, then removes
                                // both keys. With no match the keys stay. A non-numeric value
                                // throws, the inner catch logs it, and the listener below is never
                                // set.
                                String workoutID = pref.getString("WorkoutID", null);
                                String locationID = pref.getString("leaderboardLocationID", null);

                                if (workoutID != null && locationID != null) {

                                    for (int i = 0; i < wodLeaderboardWorkoutsSpinner.size(); i++) {
                                        if (Integer.parseInt(workoutID) == wodLeaderboardWorkoutsSpinner.get(i).getWorkout_id().intValue() && Integer.parseInt(locationID) == wodLeaderboardWorkoutsSpinner.get(i).getLocation_id().intValue()) {

                                            workoutSpinner.setSelection(i);

                                            SharedPreferences.Editor editor = pref.edit();
                                            editor.remove("WorkoutID");
                                            editor.remove("leaderboardLocationID");
                                            editor.apply();
                                            break;
                                        }
                                    }
                                }

                                workoutSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                                    @Override
                                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                                        // The chosen workout, location and challenge flag are
                                        // stored as "NewWorkoutID", "NewLocationID" and
                                        // "NewIsChallenge", and the same values are passed to the
                                        // details load.
                                        SharedPreferences.Editor editor = pref.edit();
                                        editor.putString("NewWorkoutID", String.valueOf(wodLeaderboardWorkoutsSpinner.get(position).getWorkout_id()));
                                        editor.putString("NewLocationID", String.valueOf(wodLeaderboardWorkoutsSpinner.get(position).getLocation_id()));
                                        editor.putBoolean("NewIsChallenge", wodLeaderboardWorkoutsSpinner.get(position).is_challenge());
                                        editor.apply();

                                        FragmentLeaderboardsTabHost.this.getLeaderboardUserDetailsTask(String.valueOf(wodLeaderboardWorkoutsSpinner.get(position).getWorkout_id()), String.valueOf(wodLeaderboardWorkoutsSpinner.get(position).getLocation_id()), wodLeaderboardWorkoutsSpinner.get(position).is_challenge());
                                    }

                                    @Override
                                    public void onNothingSelected(AdapterView<?> parent) {
                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            // A null or empty workout list hides the spinner and shows the
                            // no-workouts panel.
                            workoutSpinner.setVisibility(View.GONE);
                            noWorkoutsLayout.setVisibility(View.VISIBLE);
                        }


                    } else if (this.getHttpStatus() == HttpStatus.UNAUTHORIZED) {

                        // Unauthorized hands off to Utils.handleFailure and hides every panel, so
                        // no retry is offered.
                        Utils.handleFailure(FragmentLeaderboardsTabHost.this,pref);

                        tabViewLayout.setVisibility(View.GONE);
                        noWorkoutsLayout.setVisibility(View.GONE);
                        retryLayout.setVisibility(View.GONE);
                    } else {

                        // Any other failure, including a null response, shows the retry panel.
                        tabViewLayout.setVisibility(View.GONE);
                        noWorkoutsLayout.setVisibility(View.GONE);
                        retryLayout.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {

                    // An exception takes the same split by HTTP status. For example, a "200"
                    // response with null data throws here and, since it is not unauthorized, shows
                    // retry.
                    if (this.getHttpStatus() == HttpStatus.UNAUTHORIZED) {

                        Utils.handleFailure(FragmentLeaderboardsTabHost.this,pref);

                        tabViewLayout.setVisibility(View.GONE);
                        noWorkoutsLayout.setVisibility(View.GONE);
                        retryLayout.setVisibility(View.GONE);
                    } else {

                        tabViewLayout.setVisibility(View.GONE);
                        noWorkoutsLayout.setVisibility(View.GONE);
                        retryLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        }.execute("");
    }

    @SuppressLint("StaticFieldLeak")
    public void getLeaderboardUserDetailsTask(final String workout_id, final String location_id, final boolean is_challenge) {

        tabViewLayout.setVisibility(View.GONE);
        retryLayout.setVisibility(View.GONE);
        noWorkoutsLayout.setVisibility(View.GONE);
        workoutSpinner.setVisibility(View.VISIBLE);

        // Needs leaderboardUserDetails to exist, so getLeaderboardWorkoutsTask must have run
        // first.
        leaderboardUserDetails.clear();
        totalRecords = 0;

        // The task receives the challenge flag as "1" or "0".
        int isChallenge = is_challenge ? 1 : 0;

        new WODLeaderBoardUserDetailsTask(pref) {

            ProgressDialog dialog = new ProgressDialog(FragmentLeaderboardsTabHost.this);

            @Override
            protected void onPreExecute() {

                // Tab position 0 shows the leaderboard message; any other position shows the feed
                // message.
                dialog = progressDialog = ProgressDialog.show(FragmentLeaderboardsTabHost.this, "",
                        pref.getInt("tabPosition", 0) == 0 ? AUTH_PROGRESS_MSG_LEADERBOARD : AUTH_PROGRESS_MSG_FEED, true);

            }

            @Override
            protected void onPostExecute(WODLeaderBoardResponse response) {

                // Same early return for a closed screen as in the workouts load.
                if (isDestroyed()) return;
                dialog.dismiss();

                try {
                    if (response != null && "200".equalsIgnoreCase(response.getHeader().getCode())) {

                        // A count header that is not a number throws here, and the catch below
                        // shows retry unless the status is unauthorized.
                        FragmentLeaderboardsTabHost.totalRecords = Integer.parseInt(response.getHeader().getCount());
                        tabViewLayout.setVisibility(View.VISIBLE);

                        WODLeaderboard leaderboard = response.getData();
                        wodLeaderboardWorkouts = leaderboard.getWorkouts();

                        if (wodLeaderboardWorkouts != null && wodLeaderboardWorkouts.size() > 0) {

                            // Only the first workout's users are copied into the static list.
                            List<WODLeaderboardUserDetails> leaderboardUserDetailsList = wodLeaderboardWorkouts.get(0).getUsers();

                            leaderboardUserDetails.addAll(leaderboardUserDetailsList);
                            wodWorkouts = wodLeaderboardWorkouts.get(0).getWorkout();

                            // Setting the adapter again rebuilds the pages from the refreshed
                            // static data, then the stored tab is reselected.
                            viewPager.setAdapter(adapter);
                            viewPager.setCurrentItem(pref.getInt("tabPosition", 0));
                        } else {

                            // An empty details result shows the no-workouts panel but leaves the
                            // spinner visible, so another workout can still be chosen.
                            tabViewLayout.setVisibility(View.GONE);
                            noWorkoutsLayout.setVisibility(View.VISIBLE);
                            retryLayout.setVisibility(View.GONE);
                        }

                    } else if (this.getHttpStatus() == HttpStatus.UNAUTHORIZED) {

                        // Unauthorized hides all panels after Utils.handleFailure, as in the
                        // workouts load.
                        Utils.handleFailure(FragmentLeaderboardsTabHost.this,pref);

                        tabViewLayout.setVisibility(View.GONE);
                        noWorkoutsLayout.setVisibility(View.GONE);
                        retryLayout.setVisibility(View.GONE);
                    } else {

                        // Other failures, including a null response, show the retry panel, which
                        // restarts from the workout list.
                        tabViewLayout.setVisibility(View.GONE);
                        noWorkoutsLayout.setVisibility(View.GONE);
                        retryLayout.setVisibility(View.VISIBLE);
                    }

                } catch (Exception e) {
                    e.printStackTrace();

                    // Exceptions split on HTTP status the same way as the non-200 branches above.
                    if (this.getHttpStatus() == HttpStatus.UNAUTHORIZED) {

                        Utils.handleFailure(FragmentLeaderboardsTabHost.this,pref);

                        tabViewLayout.setVisibility(View.GONE);
                        noWorkoutsLayout.setVisibility(View.GONE);
                        retryLayout.setVisibility(View.GONE);
                    } else {

                        tabViewLayout.setVisibility(View.GONE);
                        noWorkoutsLayout.setVisibility(View.GONE);
                        retryLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        }.execute(workout_id, location_id, String.valueOf(1), String.valueOf(isChallenge));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Needed because onPostExecute returns before dismissing once the screen is destroyed.
        if (progressDialog != null) progressDialog.dismiss();

        // Each receiver registered in onCreate is unregistered here.
        unregisterReceiver(leaderboardMessageReceiver);
        unregisterReceiver(logoutMessageReceiver);
    }

    /**
     * Builds the pager pages as new fragment instances each time; page count comes from the tab
     * count.
     */
    private class ViewPagerAdapter extends FragmentStatePagerAdapter {

        int mNumOfTabs;

        ViewPagerAdapter(FragmentManager fm, int NumOfTabs) {
            super(fm);
            this.mNumOfTabs = NumOfTabs;
        }

        @Override
        public Fragment getItem(int position) {

            // Positions other than 0 and 1 return null.
            Fragment mFragment = null;
            switch (position) {
                case 0:
                    // Position 0 matches the "Leaderboard" tab.
                    mFragment = new FragmentLeaderboards().newInstance("Leaderboards");
                    break;
                case 1:
                    // Position 1 matches the "Feed" tab.
                    mFragment = new FragmentFeeds().newInstance("Feeds");
                    break;
            }

            return mFragment;
        }

        @Override
        public int getCount() {
            return mNumOfTabs;
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // POSITION_NONE makes the pager drop and recreate every page whenever the data
            // changes.
            return POSITION_NONE;
        }
    }
}
