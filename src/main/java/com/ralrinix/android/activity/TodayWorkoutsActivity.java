/*
 * Shows a full-screen list of today's workouts handed over in the launching Intent, or a "No …
 * found!" message when that list is missing or empty. onCreate registers two broadcast receivers,
 * reads the list and the title from the Intent, and sets the empty-state text once from that
 * title. It then prepares the toolbar and a vertical RecyclerView and calls showTodaysWorkouts to
 * choose which view is visible. The receivers stay registered from onCreate until onDestroy.
 * Leaving through the back key or the toolbar up arrow sets MainActivity.isAppMinimize to false.
 */
package com.ralrinix.android.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrinix.android.R;
import com.ralrinix.android.adapter.TodaysWorkoutAdapter;
import com.ralrinix.android.model.WODWorkouts;

import java.util.List;

public class TodayWorkoutsActivity extends AppCompatActivity {

    /**
     * Each receiver only finishes this activity, so an "ACTION_LEADERBOARD" or "ACTION_LOGOUT"
     * broadcast closes the screen; both are unregistered in onDestroy.
     */
    private BroadcastReceiver leaderboardMessageReceiver, logoutMessageReceiver;
    SharedPreferences pref;
    private static final String PREFS_FILE = "WODGlobalPrefs";
    private List<WODWorkouts> wodWorkoutLists;
    TextView noWorkoutLabel;
    String locationName, locationId;
    LinearLayout noWorkoutsLayout;
    private RecyclerView recList;
    private int category;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.fragment_today_workouts);
        pref = getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);

        IntentFilter intentFilterLeaderBoard = new IntentFilter();
        intentFilterLeaderBoard.addAction("ACTION_LEADERBOARD");
        leaderboardMessageReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                finish();
            }
        };
        registerReceiver(leaderboardMessageReceiver, intentFilterLeaderBoard);
        IntentFilter intentFilterLogout = new IntentFilter();
        intentFilterLogout.addAction("ACTION_LOGOUT");
        logoutMessageReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                finish();
            }
        };
        registerReceiver(logoutMessageReceiver, intentFilterLogout);
        // The key differs from the challenges screen ("wodWorkoutLists"); an absent extra yields
        // null, which showTodaysWorkouts treats as empty.
        wodWorkoutLists = (List<WODWorkouts>) getIntent().getSerializableExtra("wodWorkoutLists");
        // Used when the caller passes no "workoutTitle" extra.
        String workoutTitle = "Today's Workouts";
        if (getIntent().getStringExtra("workoutTitle") != null) {
            workoutTitle = getIntent().getStringExtra("workoutTitle");
        }
        // Falls back to 1 when no "category" extra is given.
        category = getIntent().getIntExtra("category", 1);
        setTitle(workoutTitle);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setContentInsetStartWithNavigation(0);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        Typeface Roboto_Regular = Typeface.createFromAsset(getResources().getAssets(), "RobotoCondensed-Regular.ttf");
        noWorkoutLabel = (TextView) findViewById(R.id.noWorkoutLabel);
        noWorkoutLabel.setTypeface(Roboto_Regular);
        locationName = pref.getString("LocName", null);
        locationId = pref.getString("LocID", null);
        // The message is fixed here, unlike in the challenges screen, so the default title gives
        // "No Today's Workouts found!".
        String noWorkoutInfo = "No ".concat(workoutTitle + " found!");
        noWorkoutLabel.setText(noWorkoutInfo);
        noWorkoutsLayout = (LinearLayout) findViewById(R.id.noWorkoutsLayout);
        // Hidden here; showTodaysWorkouts decides whether it is shown.
        noWorkoutsLayout.setVisibility(View.GONE);
        recList = (RecyclerView) findViewById(R.id.cardList);
        recList.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(TodayWorkoutsActivity.this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recList.setLayoutManager(llm);
        // Must run after recList and noWorkoutsLayout are bound above.
        showTodaysWorkouts();


    }

    /**
     * This method is used to show the today's workouts list.
     */
    public void showTodaysWorkouts() {
        // Both views are hidden first, so exactly one of them ends up visible whichever branch
        // runs.
        recList.setVisibility(View.GONE);
        noWorkoutsLayout.setVisibility(View.GONE);
        if (wodWorkoutLists != null && !wodWorkoutLists.isEmpty()) {
            recList.setVisibility(View.VISIBLE);
            recList.setAdapter(new TodaysWorkoutAdapter(wodWorkoutLists, this));
        } else {
            // The label text was already set in onCreate, so only visibility changes here.
            noWorkoutsLayout.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Inflates empty_menu; returning true lets the options menu be shown.
     */
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.empty_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Only the toolbar up arrow is handled, and it routes through onBackPressed so
        // isAppMinimize is reset there too; other items go to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the two registerReceiver calls in onCreate.
        unregisterReceiver(leaderboardMessageReceiver);
        unregisterReceiver(logoutMessageReceiver);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Set after the superclass has handled the back press.
        MainActivity.isAppMinimize = false;

    }
}
