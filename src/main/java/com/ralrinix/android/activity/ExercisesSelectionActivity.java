package com.ralrinix.android.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.WindowManager;

import com.ralrinix.android.R;
import com.ralrinix.android.adapter.ExerciseSelectionAdapter;
import com.ralrinix.android.model.WODWorkoutList;
import com.ralrinix.android.model.WODWorkouts;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the workouts of one day of a purchased training plan, passed as a serializable
 * WODWorkoutList extra under "wodWorkoutLists"; a row opens the workout's detail screen. It closes
 * when a plan-completed or logout broadcast arrives.
 */
public class ExercisesSelectionActivity extends AppCompatActivity {

    private BroadcastReceiver logoutMessageReceiver;
    private BroadcastReceiver planCompletedMessageReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_exercises_selection);
        // The extra must be present; its name and workouts are read without a null check.
        WODWorkoutList wodWorkoutList = (WODWorkoutList) getIntent().getSerializableExtra("wodWorkoutLists");
        setTitle(wodWorkoutList.getWorkout_name());

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setContentInsetStartWithNavigation(0);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        IntentFilter intentFilterPlanCompleted = new IntentFilter();
        intentFilterPlanCompleted.addAction("ACTION_PLAN_COMPLETED");
        planCompletedMessageReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                finish();
            }
        };
        registerReceiver(planCompletedMessageReceiver, intentFilterPlanCompleted);

        IntentFilter intentFilterLogout = new IntentFilter();
        intentFilterLogout.addAction("ACTION_LOGOUT");
        logoutMessageReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                finish();
            }
        };
        registerReceiver(logoutMessageReceiver, intentFilterLogout);

        // The adapter draws the overview header in place of the entry at position 0, so an empty
        // placeholder entry goes first when the day has a description.
        List<WODWorkouts> workouts = new ArrayList<>(0);
        if (wodWorkoutList.getDescription() != null && !wodWorkoutList.getDescription().isEmpty()) {
            workouts.add(new WODWorkouts());
        }
        if (wodWorkoutList.getWorkouts() != null) {
            workouts.addAll(wodWorkoutList.getWorkouts());
        }

        RecyclerView recList = (RecyclerView) findViewById(R.id.cardList);
        recList.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recList.setLayoutManager(llm);
        recList.setAdapter(new ExerciseSelectionAdapter(workouts, wodWorkoutList, this));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Cleared after the parent handling so MainActivity does not reload its home page.
        MainActivity.isAppMinimize = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the two registerReceiver calls in onCreate.
        unregisterReceiver(planCompletedMessageReceiver);
        unregisterReceiver(logoutMessageReceiver);
    }
}
