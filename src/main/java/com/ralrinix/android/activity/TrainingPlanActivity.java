/*
 * Shows the user's training plans in two swiped tabs, purchased and available, loaded from a
 * server and checked against the in-app store. onCreate registers three broadcast receivers and
 * builds the toolbar, tabs and pager, then starts the store helper's setup; the first load runs
 * only once that setup succeeds. Each load (getTrainingPlanTask) stores the server's lists and
 * calls getAvailableProductList to ask the store which plan ids it offers. It keeps only those
 * plans, moves a pending plan into the purchased list and then attaches the adapter, whose getItem
 * hands the lists to the fragments. The restore menu item sends the store's purchased ids to the
 * server and reloads on success.
 */
package com.ralrinix.android.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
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
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.ralrinix.android.R;
import com.ralrinix.android.activity.tasks.WODRestoreTrainingPlanTask;
import com.ralrinix.android.activity.tasks.WODTrainingPlanTask;
import com.ralrinix.android.fragments.FragmentTrainingAvailable;
import com.ralrinix.android.fragments.FragmentTrainingPurchased;
import com.ralrinix.android.model.Request.WODPlanRestoreRequest;
import com.ralrinix.android.model.Response.WODRestoreTrainingPlanResponse;
import com.ralrinix.android.model.Response.WODTrainingPlanResponse;
import com.ralrinix.android.model.WODTrainingPlanDetails;
import com.ralrinix.android.util.IabHelper;
import com.ralrinix.android.util.IabResult;
import com.ralrinix.android.utils.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.springframework.http.HttpStatus;

public class TrainingPlanActivity extends AppCompatActivity {

    /**
     * Preferences file handed to both tasks and to Utils.handleFailure; the pending plan id is
     * also read from it.
     */
    private static final String PREFS_FILE = "WODGlobalPrefs";
    /**
     * The retry and tab layouts are toggled together: both are hidden while loading and after an
     * unauthorized reply, and at most one is visible at a time.
     */
    LinearLayout retryLayout;
    RelativeLayout tabViewLayout;
    private ViewPager viewPager;
    private BroadcastReceiver planCompletedMessageReceiver;
    private BroadcastReceiver purchaseCompletedMessageReceiver;
    private BroadcastReceiver logoutMessageReceiver;
    private String AUTH_PROGRESS_MSG = "Retrieving training plans.";
    private String AUTH_PROGRESS_MSG_RESTORE = "Restoring.";

    SharedPreferences pref;
    /**
     * Raw list from the server; the Available page shows modifiedAvailablePlans instead, which is
     * the subset whose ids the store returned.
     */
    private List<WODTrainingPlanDetails> available_plans;
    private List<WODTrainingPlanDetails> modifiedAvailablePlans = new ArrayList<>();
    /**
     * Server's purchased list, possibly extended with the pending plan; shown on page 0.
     */
    private List<WODTrainingPlanDetails> purchased_plans;
    private IabHelper labHelper;
    /**
     * Filled by getAvailableProductList from the store helper. restorePurchaseTask sends it, so it
     * holds ids only after a successful plan load.
     */
    private ArrayList<String> purchasedProductList = new ArrayList<>();
    /**
     * Product ids the store reported for the server's plan ids; rebuilt on every load.
     */
    private ArrayList<String> availableProductList = new ArrayList<>();
    /**
     * Created once in onCreate but attached to the pager only after a successful load, so getItem
     * reads lists that are already set.
     */
    private ViewPagerAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the status bar for this screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_training_plan);


        // Same preferences instance is passed to every task this screen starts.
        pref = getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);

        // Reloads the training plans when a plan is completed
        IntentFilter intentFilterPlanCompleted = new IntentFilter();
        intentFilterPlanCompleted.addAction("ACTION_PLAN_COMPLETED");

        this.planCompletedMessageReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A finished plan changes both lists, so the whole load runs again.
                getTrainingPlanTask();
            }
        };
        this.registerReceiver(planCompletedMessageReceiver, intentFilterPlanCompleted);

        // Reloads the training plans when a purchase is completed
        IntentFilter intentFilterPurchaseCompleted = new IntentFilter();
        intentFilterPurchaseCompleted.addAction("ACTION_PURCHASE_COMPLETED");

        this.purchaseCompletedMessageReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                getTrainingPlanTask();
            }
        };
        this.registerReceiver(purchaseCompletedMessageReceiver, intentFilterPurchaseCompleted);

        // Closes this activity on logout
        IntentFilter intentFilterLogout = new IntentFilter();
        intentFilterLogout.addAction("ACTION_LOGOUT");

        this.logoutMessageReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Closing on logout keeps this screen from showing the previous user's plans.
                finish();
            }
        };
        this.registerReceiver(logoutMessageReceiver, intentFilterLogout);

        // The helper gets its key from a string resource; it cannot be queried until startSetup
        // below reports success.
        labHelper = new IabHelper(this, getResources().getString(R.string.baseEncodeKey));
        Typeface roboto_bold = Typeface.createFromAsset(getResources().getAssets(),
                "RobotoCondensed-Bold.ttf");
        Typeface robotRegular = Typeface.createFromAsset(getResources().getAssets(),
                "RobotoCondensed-Regular.ttf");

        String workoutTitle = "Training Plans";
        // A caller may pass its own title; otherwise the default stays.
        if (getIntent().getStringExtra("workoutTitle") != null) {
            workoutTitle = getIntent().getStringExtra("workoutTitle");
        }
        setTitle(workoutTitle);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // A zero inset puts the title right next to the up arrow.
        toolbar.setContentInsetStartWithNavigation(0);

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        tabViewLayout = findViewById(R.id.tabViewLayout);
        retryLayout = findViewById(R.id.retryLayout);
        retryLayout.setVisibility(View.GONE);

        viewPager = findViewById(R.id.viewpager);
        final TabLayout tabLayout = findViewById(R.id.tabs);
        // Tab order must match the adapter's positions: 0 is Purchased, 1 is Available.
        tabLayout.addTab(tabLayout.newTab().setText("Purchased"));
        tabLayout.addTab(tabLayout.newTab().setText("Available"));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);


        // The page count comes from the tab count, which is 2 here.
        adapter = new ViewPagerAdapter
                (getSupportFragmentManager(), tabLayout.getTabCount());

        // Swiping updates the selected tab, and the tab listener below moves the pager when a tab
        // is tapped, so both stay in step.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        TextView retryLabelTxt = findViewById(R.id.retryLabelTxt);
        retryLabelTxt.setTypeface(robotRegular);
        Button retryButton = findViewById(R.id.retryButton);
        retryButton.setTypeface(roboto_bold);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry repeats the full load, including the store lookup.
                getTrainingPlanTask();
            }
        });

        // Setup finishes asynchronously. The load waits for it because getAvailableProductList
        // queries the helper. On failure the error is shown and the screen closes, so no plans are
        // loaded.
        labHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(final IabResult result) {
                if (result.isSuccess()) {
                    getTrainingPlanTask();

                } else {
                    Utils.showErrorAndClose("Error", "Oops! Something went wrong. Please try again", TrainingPlanActivity.this);

                }
            }

        });


    }

    /**
     * Builds availableProductList by asking the store helper for the products matching the
     * server's plan ids and parsing the string form of the reply as a JSON array of objects with a
     * "productId" field. It also refreshes purchasedProductList. Any exception inside the try is
     * only printed, and the lists keep whatever was filled before it, so a failed store query
     * leaves the Available page empty. The loop above the try needs available_plans to be
     * non-null.
     */
    private void getAvailableProductList() {

        ArrayList<String> availablePurchaseList = new ArrayList<>();
        for (WODTrainingPlanDetails x : available_plans) {
            availablePurchaseList.add(x.getId());
        }
        // Cleared before refilling so repeated loads don't pile up duplicate ids.
        availableProductList.clear();
        try {
            purchasedProductList = labHelper.getAllPurchasedList();
            Object ownedItems = labHelper.getAllInAppProductsList(availablePurchaseList);
            String ownedItemsString = ownedItems.toString();
            // For example, a reply of [{"productId":"a"},{"productId":"b"}] yields the list a, b.
            JSONArray array = new JSONArray(ownedItemsString);

            for (int index = 0; index < array.length(); index++) {
                JSONObject json = array.getJSONObject(index);
                String value = json.getString("productId");
                availableProductList.add(value);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @SuppressLint("StaticFieldLeak")
    private void restorePurchaseTask() {

        // With nothing known to be purchased, no request is sent and the user only sees an error.
        if (purchasedProductList != null && !purchasedProductList.isEmpty()) {
            WODPlanRestoreRequest wodPlanRestoreRequest = new WODPlanRestoreRequest();
            wodPlanRestoreRequest.setId(purchasedProductList);

            new WODRestoreTrainingPlanTask(pref) {
                // Replaced by the dialog shown in onPreExecute; onPostExecute dismisses that one.
                ProgressDialog dialog = new ProgressDialog(getBaseContext());

                @Override
                protected void onPreExecute() {
                    dialog = ProgressDialog.show(TrainingPlanActivity.this, "",
                            AUTH_PROGRESS_MSG_RESTORE, true);
                }

                @Override
                protected void onPostExecute(WODRestoreTrainingPlanResponse response) {
                    dialog.dismiss();
                    try {
                        // Only a header code of "200" counts as success. A null response takes the
                        // else branch, and a null header throws into the catch, which shows the
                        // same message.
                        if (response != null && "200".equalsIgnoreCase(response.getHeader().getCode())) {
                            Toast.makeText(getApplicationContext(), "Restored successfully", Toast.LENGTH_LONG).show();
                            // Reloading puts the restored plans into the Purchased tab.
                            getTrainingPlanTask();
                        } else {

                            Utils.error("Error", "Failed to restore the purchases. Please try again", TrainingPlanActivity.this);
                        }
                    } catch (Exception e) {
                        Utils.error("Error", "Failed to restore the purchases. Please try again", TrainingPlanActivity.this);
                    }
                }
            }.execute(wodPlanRestoreRequest);

        } else {

            Utils.error("Error", "No purchases available to be restored", TrainingPlanActivity.this);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.restore_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            // Routed through onBackPressed so that MainActivity's flag is reset there as well.
            case android.R.id.home: {
                onBackPressed();
                return true;
            }

            case R.id.restore:

                // autoDismiss is off, so each button dismisses the dialog itself. Because it is
                // not cancelable, only the two buttons close it.
                new MaterialDialog.Builder(TrainingPlanActivity.this)
                        .title("Restore")
                        .content("Are you sure you want to restore your purchases from the store?")
                        .theme(Theme.LIGHT)
                        .positiveText("Restore")
                        .positiveColor(Color.parseColor("#2196F3"))
                        .autoDismiss(false)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                dialog.dismiss();
                                restorePurchaseTask();
                            }
                        })
                        .negativeText("Cancel")
                        .negativeColor(Color.parseColor("#2196F3"))
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                dialog.dismiss();
                            }
                        })
                        .cancelable(false)
                        .show();

                return true;

            default:
                return super.onOptionsItemSelected(item);

        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Resets a static flag on MainActivity after leaving this screen by going back.
        MainActivity.isAppMinimize = false;
    }

    @SuppressLint("StaticFieldLeak")
    public void getTrainingPlanTask() {

        tabViewLayout.setVisibility(View.GONE);
        retryLayout.setVisibility(View.GONE);
        new WODTrainingPlanTask(pref) {
            ProgressDialog dialog = new ProgressDialog(getBaseContext());

            @Override
            protected void onPreExecute() {
                dialog = ProgressDialog.show(TrainingPlanActivity.this, "",
                        AUTH_PROGRESS_MSG, true);
            }

            @Override
            protected void onPostExecute(WODTrainingPlanResponse response) {
                dialog.dismiss();
                try {
                    if (response != null && "200".equalsIgnoreCase(response.getHeader().getCode())) {
                        tabViewLayout.setVisibility(View.VISIBLE);
                        retryLayout.setVisibility(View.GONE);

                        // These lists come from the reply's data object and replace the previous
                        // ones.
                        available_plans = response.getData().getAvailable_plans();
                        purchased_plans = response.getData().getPurchased_plans();

                        getAvailableProductList();

                        // Keep only the plans that are offered in the store
                        modifiedAvailablePlans.clear();
                        // Keeps server order: plans [A, B, C] with store ids [C, A] give [A, C]. A
                        // plan is added once for each matching store id.
                        for (int z = 0; z < available_plans.size(); z++) {
                            for (int v = 0; v < availableProductList.size(); v++) {
                                if (available_plans.get(z).getId().equals(availableProductList.get(v))) {
                                    modifiedAvailablePlans.add(available_plans.get(z));
                                }
                            }

                        }

                        // A pending purchase is shown as purchased
                        if (!pref.getString("PendingPlanID", "").isEmpty()) {

                            for (int i = 0; i < modifiedAvailablePlans.size(); i++) {

                                if (modifiedAvailablePlans.get(i).getId().equals(pref.getString("PendingPlanID", ""))) {
                                    purchased_plans.add(modifiedAvailablePlans.get(i));
                                    modifiedAvailablePlans.remove(i);
                                    break;
                                }
                            }

                        }


                        // Attaching the adapter here, after both lists are ready, lets getItem
                        // read the fresh data; the Purchased page is then selected.
                        viewPager.setAdapter(adapter);
                        viewPager.setCurrentItem(0);
                    } else {
                        // An unauthorized reply goes to Utils.handleFailure with both layouts
                        // hidden. Any other failure offers Retry.
                        if (getHttpStatus() == HttpStatus.UNAUTHORIZED) {
                            Utils.handleFailure(TrainingPlanActivity.this, pref);
                            tabViewLayout.setVisibility(View.GONE);
                            retryLayout.setVisibility(View.GONE);
                        } else {
                            tabViewLayout.setVisibility(View.GONE);
                            retryLayout.setVisibility(View.VISIBLE);
                        }

                    }
                } catch (Exception e) {
                    // The same split applies when handling the reply throws, for example on a null
                    // header or a null data object.
                    if (getHttpStatus() == HttpStatus.UNAUTHORIZED) {
                        Utils.handleFailure(TrainingPlanActivity.this, pref);
                        tabViewLayout.setVisibility(View.GONE);
                        retryLayout.setVisibility(View.GONE);
                    } else {
                        tabViewLayout.setVisibility(View.GONE);
                        retryLayout.setVisibility(View.VISIBLE);
                    }

                }
            }
        }.execute("");


    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each receiver registered in onCreate is unregistered here, so they must stay paired.
        this.unregisterReceiver(planCompletedMessageReceiver);
        this.unregisterReceiver(purchaseCompletedMessageReceiver);
        this.unregisterReceiver(logoutMessageReceiver);
    }

    /**
     * Supplies the two pages. Each page is a new fragment whose argument bundle carries the
     * current list as a Serializable.
     */
    private class ViewPagerAdapter extends FragmentStatePagerAdapter {
        int mNumOfTabs;

        ViewPagerAdapter(FragmentManager fm, int NumOfTabs) {
            super(fm);
            this.mNumOfTabs = NumOfTabs;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment mFragment = null;
            Bundle bundle = new Bundle();
            switch (position) {
                case 0:
                    // The purchased list, including any pending plan moved into it, goes under the
                    // key "purchased_plans".
                    bundle.putSerializable("purchased_plans", (Serializable) purchased_plans);
                    mFragment = new FragmentTrainingPurchased().newInstance("Purchased");
                    mFragment.setArguments(bundle);
                    break;
                case 1:
                    // Only the store-filtered list is passed, not the raw server list.
                    bundle.putSerializable("available_plans", (Serializable) modifiedAvailablePlans);
                    mFragment = new FragmentTrainingAvailable().newInstance("Available");
                    mFragment.setArguments(bundle);
                    break;
            }
            // getCount returns the tab count of 2, so only positions 0 and 1 are requested and the
            // null default is never returned.
            return mFragment;
        }

        @Override
        public int getCount() {
            return mNumOfTabs;
        }
    }


}
