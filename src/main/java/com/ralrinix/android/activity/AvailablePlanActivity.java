/*
 * Shows one purchasable training plan, passed in the launching intent under "available_plans", and
 * lets the user buy it through in-app billing. onCreate fills the header with the name, member
 * count, price and a Glide image, builds a tab pager whose pages read the same plan object, and
 * starts the billing helper setup. Tapping the price button launches the purchase flow. Its result
 * returns through onActivityResult to the helper, which calls mPurchaseFinishedListener. A
 * successful purchase sends the plan id to the server with a restore task, stores it in shared
 * preferences, broadcasts ACTION_PURCHASE_COMPLETED and closes the screen, and an ACTION_LOGOUT
 * broadcast closes it while the receiver is registered from onCreate to onDestroy.
 */
package com.ralrinix.android.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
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
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.ralrinix.android.R;
import com.ralrinix.android.activity.tasks.WODRestoreTrainingPlanTask;
import com.ralrinix.android.fragments.FragmentTrainingPlanDescription;
import com.ralrinix.android.fragments.FragmentTrainingPlanVideo;
import com.ralrinix.android.fragments.FragmentTrainingPlanWorkouts;
import com.ralrinix.android.model.Request.WODPlanRestoreRequest;
import com.ralrinix.android.model.Response.WODRestoreTrainingPlanResponse;
import com.ralrinix.android.model.WODTrainingPlanDetails;
import com.ralrinix.android.util.IabHelper;
import com.ralrinix.android.util.IabResult;
import com.ralrinix.android.util.Purchase;
import com.ralrinix.android.utils.Utils;

import java.util.ArrayList;

public class AvailablePlanActivity extends AppCompatActivity {
    private ProgressBar progressBar ;
    private ViewPager viewPager;
    /**
     * Plan shown on this screen. onCreate dereferences it with no null check, so the launching
     * intent must carry it, and the purchase listener, restore task and every pager page read it
     * afterwards.
     */
    private WODTrainingPlanDetails wodTrainingPlanDetails ;
    SharedPreferences pref ;
    private static final String PREFS_FILE = "WODGlobalPrefs";
    private String AUTH_PROGRESS_MSG = "Updating.";
    /**
     * Billing helper created in onCreate. onActivityResult checks it for null before routing
     * results to it.
     */
    private IabHelper labHelper;
    private BroadcastReceiver logoutMessageReceiver;
    /**
     * Skus bought on this screen. The restore request sends the whole list, and preferences store
     * only its first entry.
     */
    private ArrayList<String> productList = new ArrayList<String>();
    private static final String ALLOWED_URI_CHARS = "@#&=*+-_.,:!?()/~'%";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window flags are set before setContentView so the layout is inflated into a fullscreen
        // window.
        getWindow().setFlags (
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_available_detail);

        pref = getSharedPreferences(PREFS_FILE,MODE_PRIVATE);

        ImageView workoutImage = (ImageView) findViewById(R.id.workoutImage);
        TextView workoutName = (TextView) findViewById(R.id.name);
        TextView membersCount = (TextView) findViewById(R.id.membersCount);
        Button purchaseButton = (Button) findViewById(R.id.purchaseButton);
        progressBar = (ProgressBar) findViewById(R.id.progressBarWorkout);

        wodTrainingPlanDetails = (WODTrainingPlanDetails) getIntent().getSerializableExtra("available_plans");

        setTitle("");
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setContentInsetStartWithNavigation(0);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        final IntentFilter intentFilterLogout;
        intentFilterLogout = new IntentFilter();
        intentFilterLogout.addAction("ACTION_LOGOUT");
        logoutMessageReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                AvailablePlanActivity.this.finish();
            }
        };
        registerReceiver(logoutMessageReceiver, intentFilterLogout);

        // Setup runs asynchronously; if it fails, an error is shown and the screen closes, so a
        // purchase tap before setup finishes depends on the helper's own checks.
        labHelper = new IabHelper(this, getResources().getString(R.string.baseEncodeKey));
        labHelper.startSetup(new
                                     IabHelper.OnIabSetupFinishedListener() {
                                         public void onIabSetupFinished(IabResult result) {
                                             if (!result.isSuccess()) {
                                                 Utils.showErrorAndClose("Error", "Oops! Something went wrong. Please try again",AvailablePlanActivity.this);
                                             }
                                         }
                                     });

        // The bar stays visible until one of the Glide targets below receives a drawable and hides
        // it.
        progressBar.setVisibility(View.VISIBLE);
        workoutName.setText(wodTrainingPlanDetails.getName());
        // A count of "12" shows as "12 Members"; getMembers_count must not return null here.
        membersCount.setText(wodTrainingPlanDetails.getMembers_count().concat(" Members"));
        purchaseButton.setText(wodTrainingPlanDetails.getPrice());

        purchaseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The plan id is used as the sku. Request code 10001 is the value the helper
                    // matches when the result comes back through handleActivityResult.
                    labHelper.launchPurchaseFlow(AvailablePlanActivity.this, wodTrainingPlanDetails.getId(), 10001,
                            mPurchaseFinishedListener, "");
                }
                catch (IabHelper.IabAsyncInProgressException e) {
                    // If another billing operation is still flagged as running, the flag is
                    // cleared instead of starting the flow, so the user has to tap again.
                    labHelper.flagEndAsync();
                }
            }
        });

        // A null or empty image URL skips the network load and shows the bundled logo in the else
        // branch.
        if(wodTrainingPlanDetails.getImage_url() != null && !wodTrainingPlanDetails.getImage_url().isEmpty()) {
            final Uri imgUri = Uri.parse(Uri.encode(wodTrainingPlanDetails.getImage_url(), ALLOWED_URI_CHARS));
            Glide.with(this)
                    .load(imgUri)
                    .error(R.drawable.homepage_logo)
                    .placeholder(R.drawable.homepage_logo)
                    .into(new GlideDrawableImageViewTarget(workoutImage) {
                        @Override
                        public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> animation) {
                            // Once the remote image arrives, the same URI is loaded again into a
                            // fresh target whose only job is to switch to CENTER_CROP and hide the
                            // progress bar.
                            super.onResourceReady(resource, animation);
                            Glide.with(AvailablePlanActivity.this)
                                    .load(imgUri)
                                    .into(new GlideDrawableImageViewTarget(workoutImage) {
                                        @Override
                                        public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> animation) {
                                            super.onResourceReady(resource, animation);
                                            workoutImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                            progressBar.setVisibility(View.GONE);
                                        }
                                    });
                        }

                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            // On failure, the logo is loaded explicitly so the scale type can
                            // become CENTER_INSIDE and the progress bar can be hidden, which the
                            // error drawable alone would not do.
                            super.onLoadFailed(e, errorDrawable);
                            Glide.with(AvailablePlanActivity.this)
                                    .load(R.drawable.homepage_logo)
                                    .into(new GlideDrawableImageViewTarget(workoutImage) {
                                        @Override
                                        public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> animation) {
                                            super.onResourceReady(resource, animation);
                                            workoutImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                                            progressBar.setVisibility(View.GONE);
                                        }
                                    });
                        }
                    });


        }else{
            // Same end state as the failure path: logo, CENTER_INSIDE and progress bar hidden.
            Glide.with(this)
                    .load(R.drawable.homepage_logo)
                    .into(new GlideDrawableImageViewTarget(workoutImage) {
                        @Override
                        public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> animation) {
                            super.onResourceReady(resource, animation);
                            workoutImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                            progressBar.setVisibility(View.GONE);
                        }
                    });

        }

        final RelativeLayout tabViewLayout = (RelativeLayout) findViewById(R.id.tabViewLayout);
        viewPager = (ViewPager) findViewById(R.id.viewpager);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.addTab(tabLayout.newTab().setText("Description"));
        tabLayout.addTab(tabLayout.newTab().setText("Workouts"));
        // A Video tab is added only for a non-empty video URL, so there are two or three tabs.
        if(!(wodTrainingPlanDetails.getVideo_url() == null || wodTrainingPlanDetails.getVideo_url().isEmpty()))
            tabLayout.addTab(tabLayout.newTab().setText("Video"));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        // The page count is taken from the tab count, so pager positions match tab positions one
        // to one.
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount());
        // Together with the tab listener below, this keeps pager and tabs in sync in both
        // directions.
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
        tabViewLayout.setVisibility(View.VISIBLE);
        viewPager.setAdapter(adapter);

    }

    /**
     * Called by the helper after handleActivityResult. Success counts only when the returned sku
     * equals this plan's id; otherwise the response code picks the message.
     */
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            if(result.isSuccess() && purchase.getSku().equals(wodTrainingPlanDetails.getId())){
                Toast.makeText(getApplicationContext(), "Purchase completed successfully",Toast.LENGTH_LONG).show();
                productList.add(purchase.getSku());
                updatePurchaseTask();
            } else{
                // Code 7 shows "Item already owned", -1005 shows nothing, and any other code shows
                // a generic failure.
                int errorCode = result.getResponse();
                switch (errorCode){
                    case 7 :
                        Utils.error("Error","Item already owned",AvailablePlanActivity.this);
                        break;
                    case -1005 :
                        break;
                    default:
                        Utils.error("Error","Transaction failed! Please try again",AvailablePlanActivity.this);
                        break;
                }
            }
        }
    };

    /**
     * Reports the purchased skus to the server and records the plan locally. Whatever the server
     * answers, the activity ends with a broadcast and finish.
     */
    @SuppressLint("StaticFieldLeak")
    private void updatePurchaseTask() {

        WODPlanRestoreRequest WODPlanRestoreRequest = new WODPlanRestoreRequest();
        WODPlanRestoreRequest.setId(productList);

        // The task receives the preferences. onPreExecute and onPostExecute run on the UI thread
        // around the background request.
        new WODRestoreTrainingPlanTask(pref){
            ProgressDialog dialog = new ProgressDialog(getBaseContext());

            @Override
            protected void onPreExecute() {
                // This replaces the dialog built at field initialisation, so the dialog shown here
                // is the one dismissed in onPostExecute.
                dialog = ProgressDialog.show(AvailablePlanActivity.this, "",
                        AUTH_PROGRESS_MSG,true);
            }

            @Override
            protected void onPostExecute(WODRestoreTrainingPlanResponse response){
                dialog.dismiss();
                SharedPreferences.Editor editor = null;
                try {
                    editor = pref.edit();

                    // Only a header code equal to "200" (case ignored) counts as confirmed, and
                    // then only SelectedPlanID is written.
                    if ((response != null) && ("200".equalsIgnoreCase(response.getHeader().getCode()))) {

                        editor.putString("SelectedPlanID", productList.get(0));
                        editor.apply();

                    } else {
                        // For a null response or any other code, the id is also stored under
                        // PendingPlanID, which the confirmed branch never writes.
                        editor.putString("SelectedPlanID", productList.get(0));
                        editor.putString("PendingPlanID", productList.get(0));
                        editor.apply();

                    }
                }catch (Exception e){
                    // Any exception above, such as a null header, ends up writing the same two
                    // keys as the unconfirmed branch.
                    editor = pref.edit();
                    editor.putString("SelectedPlanID", productList.get(0));
                    editor.putString("PendingPlanID", productList.get(0));
                    editor.apply();

                }
                // Sent on every outcome, so listeners are told the purchase completed even when
                // the server did not confirm it.
                Intent broadcastIntent = new Intent();
                broadcastIntent.setAction("ACTION_PURCHASE_COMPLETED");
                sendBroadcast(broadcastIntent);
                finish();
            }

        }.execute(WODPlanRestoreRequest);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // With no helper there is nothing to route, and super is not called either.
        if (labHelper == null) return;
        // The helper consumes its own billing result; any result it does not handle goes to the
        // default handling.
        if (!labHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.empty_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            // The toolbar up arrow behaves exactly like the back button, including clearing the
            // flag in onBackPressed.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
       // Pairs with the registerReceiver call in onCreate, so the logout receiver stops once the
       // activity is destroyed.
       unregisterReceiver(logoutMessageReceiver);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The shared flag is cleared after the back navigation has been started.
        MainActivity.isAppMinimize = false;
    }

    /**
     * Builds pager pages on demand from wodTrainingPlanDetails. Each page gets its own argument
     * bundle.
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

            // Position 0 gets the description text, 1 the whole plan, and 2 the video URL. Since
            // getCount is at most 3, the default branch is not reached.
            switch (position) {
                case 0:
                    bundle.putString("description", wodTrainingPlanDetails.getDescription());
                    mFragment = new FragmentTrainingPlanDescription().newInstance("Description");
                    mFragment.setArguments(bundle);
                    return mFragment;
                case 1:
                    bundle.putSerializable("workout", wodTrainingPlanDetails);
                    mFragment = new FragmentTrainingPlanWorkouts().newInstance("Workouts");
                    mFragment.setArguments(bundle);
                    return mFragment;
                case 2:
                    bundle.putString("videoUrl", wodTrainingPlanDetails.getVideo_url());
                    mFragment = new FragmentTrainingPlanVideo().newInstance("Video");
                    mFragment.setArguments(bundle);
                    return mFragment;
                default:
                    return null;
            }
        }

        @Override
        public int getCount() {
            // The value comes from the tab count passed in onCreate, so position 2 exists only
            // when the Video tab does.
            return mNumOfTabs;
        }
    }
}
