/*
 * Shows the workouts of one purchased training plan, which arrives in the intent extra
 * "purchased_plans". onCreate sets up the toolbar, two receivers that close the screen and the
 * list, and then getTrainingPlanTask fetches the plan's workouts with WODPurchasedPlanTask, keyed
 * by the plan id. The result either fills the RecyclerView through PurchasedPlanWorkoutAdapter,
 * passes a 401 to Utils.handleFailure, or shows a retry layout whose button starts the same fetch
 * again.
 */
package com.ralrinix.android.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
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
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrinix.android.R;
import com.ralrinix.android.activity.tasks.WODPurchasedPlanTask;
import com.ralrinix.android.adapter.PurchasedPlanWorkoutAdapter;
import com.ralrinix.android.model.Response.WODPurchasedPlanResponse;
import com.ralrinix.android.model.WODTrainingPlanDetails;
import com.ralrinix.android.model.WODWorkoutList;
import com.ralrinix.android.utils.Utils;

import java.util.List;

import org.springframework.http.HttpStatus;

public class PurchasedPlanActivity extends AppCompatActivity
{
    private String AUTH_PROGRESS_MSG = "Retrieving training plan details.";
    private static final String PREFS_FILE = "WODGlobalPrefs"; // SharedPreferences File Name
    SharedPreferences pref;
    private List<WODWorkoutList> wodWorkoutLists;
    private RecyclerView recList;
    /**
     * Read from the intent in onCreate. It must be non-null, because its name and id are used
     * right away and again each time a fetch starts.
     */
    private WODTrainingPlanDetails purchasedPlan;
    LinearLayout retryLayout;
    private BroadcastReceiver logoutMessageReceiver;
    private BroadcastReceiver planCompletedMessageReceiver;
    /** The loading dialog, dismissed in onDestroy when the screen closes during a load. */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_purchased_plan);
        pref = getSharedPreferences(PREFS_FILE, MODE_PRIVATE);
        purchasedPlan = (WODTrainingPlanDetails) getIntent().getSerializableExtra("purchased_plans");
        setTitle(purchasedPlan.getName());

        // Opening the plan that was stored as pending clears the PendingPlanID entry, while
        // opening any other plan leaves that entry untouched.
        if (purchasedPlan.getId().equals(pref.getString("PendingPlanID",""))) {
            SharedPreferences.Editor editor = pref.edit();
            editor.remove("PendingPlanID");
            editor.apply();
        }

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
                // Closes this screen on any plan-completed broadcast, without checking which plan
                // was completed.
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

        Typeface robotoCondensedBold = Typeface.createFromAsset(getResources().getAssets(),"RobotoCondensed-Bold.ttf");
        Typeface robotoCondensedRegular = Typeface.createFromAsset(getResources().getAssets(),"RobotoCondensed-Regular.ttf");
        TextView retryLabelTxt = (TextView) findViewById(R.id.retryLabelTxt);
        retryLabelTxt.setTypeface(robotoCondensedRegular);
        Button retryButton = (Button) findViewById(R.id.retryButton);
        retryButton.setTypeface(robotoCondensedBold);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry runs the whole fetch again, which hides the retry layout while it loads.
                getTrainingPlanTask();

            }
        });
        retryLayout = (LinearLayout) findViewById(R.id.retryLayout);
        retryLayout.setVisibility(View.GONE);

        recList = (RecyclerView) findViewById(R.id.cardList);
        recList.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recList.setLayoutManager(llm);
        // The first fetch starts only after recList and retryLayout exist, because
        // getTrainingPlanTask changes their visibility.
        getTrainingPlanTask();

    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.empty_menu, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            // The toolbar's up arrow behaves like the back key.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // MainActivity's onStop may have set the static isAppMinimize while this screen was open
        // over the home tab. Clearing it keeps MainActivity's onResume from sending
        // ACTION_TODAYSWORKOUT and reloading home on return.
        MainActivity.isAppMinimize = false;
    }

    @SuppressLint("StaticFieldLeak")
    public void getTrainingPlanTask() {
        // The list and the retry layout both stay hidden while the request runs, so only the
        // progress dialog is visible.
        recList.setVisibility(View.GONE);
        retryLayout.setVisibility(View.GONE);
        new WODPurchasedPlanTask(pref)
        {
            // Replaced in onPreExecute by the dialog that is actually shown, which is also kept in
            // progressDialog for onDestroy.
            ProgressDialog dialog = new ProgressDialog(getBaseContext());

            @Override
            protected void onPreExecute()
            {
                // Shows an indeterminate dialog with an empty title and AUTH_PROGRESS_MSG as its
                // text.
                dialog = progressDialog = ProgressDialog.show(PurchasedPlanActivity.this, "", AUTH_PROGRESS_MSG, true);
            }
            @Override
            protected void onPostExecute(WODPurchasedPlanResponse response)
            {
                // A closed screen has nothing left to show.
                if (isDestroyed()) return;
                dialog.dismiss();
                try
                {
                    // Success needs a non-null response whose header code is the string "200". Any
                    // other code, or a null response, goes to the else branch. An exception while
                    // reading the response, such as from a missing header or missing data, goes to
                    // the catch, which handles it the same way.
                    if (response != null && "200".equalsIgnoreCase(response.getHeader().getCode()))
                    {
                        recList.setVisibility(View.VISIBLE);
                        retryLayout.setVisibility(View.GONE);

                        wodWorkoutLists = response.getData().getWorkout_list();
                        SharedPreferences.Editor editor = pref.edit();
                        // The plan id is saved as purchasedPlanID only after a successful load.
                        editor.putString("purchasedPlanID", purchasedPlan.getId());
                        editor.apply();
                        recList.setAdapter(new PurchasedPlanWorkoutAdapter(wodWorkoutLists, PurchasedPlanActivity.this));

                    } else
                    {
                       // A 401 hides both views and passes control to Utils.handleFailure, while
                       // any other failure shows the retry layout.
                       if (getHttpStatus() == HttpStatus.UNAUTHORIZED) {
                            Utils.handleFailure(PurchasedPlanActivity.this, pref);
                            recList.setVisibility(View.GONE);
                            retryLayout.setVisibility(View.GONE);
                        } else {
                            recList.setVisibility(View.GONE);
                            retryLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }
                catch (Exception ex)
                {
                   if (getHttpStatus() == HttpStatus.UNAUTHORIZED) {
                       Utils.handleFailure(PurchasedPlanActivity.this, pref);
                       recList.setVisibility(View.GONE);
                       retryLayout.setVisibility(View.GONE);
                   } else {
                       recList.setVisibility(View.GONE);
                       retryLayout.setVisibility(View.VISIBLE);
                   }

                }
            }
        }.execute(purchasedPlan.getId());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Works together with the isDestroyed check in onPostExecute, which then skips its own
        // dismissal and all view updates for the closed screen.
        if (progressDialog != null) progressDialog.dismiss();
        unregisterReceiver(planCompletedMessageReceiver);
        unregisterReceiver(logoutMessageReceiver);
    }
}
