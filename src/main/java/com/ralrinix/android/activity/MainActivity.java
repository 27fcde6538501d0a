/*
 * Hosts the app's main screen, a five-tab bottom navigation bar that swaps fragments into
 * R.id.frame and keeps the chosen tab in the shared "WODGlobalPrefs" file under "Position". Apart
 * from the home page loaded first in onCreate, the tab listener is where fragments are swapped,
 * the toolbar title is set and the QR icon is shown or hidden. The static isAppMinimize flag is
 * set in onStop while home is the stored tab, and it makes onResume send ACTION_TODAYSWORKOUT,
 * whose receiver reloads the home tab through that same listener. The Contact Us tab opens a
 * Helpshift conversation instead of a fragment, and onResume afterwards puts the bar back on the
 * stored tab.
 */
package com.ralrinix.android.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationItem;
import com.ralrinix.android.R;
import com.ralrinix.android.fragments.FragmentCalendarWorkout;
import com.ralrinix.android.fragments.FragmentHomePage;
import com.ralrinix.android.fragments.FragmentMore;
import com.ralrinix.android.fragments.FragmentMyAccount;
import com.ralrinix.android.utils.ImagePopupView;
import com.helpshift.support.Support;

import java.util.HashMap;
import java.util.Map;

public class MainActivity extends AppCompatActivity {
    private static final String PREFS_FILE = "WODGlobalPrefs"; // SharedPreferences File Name
    private SharedPreferences pref;

    private AHBottomNavigation bottomNavigation;

    // Set when the app leaves the foreground while the home tab is shown.
    public static boolean isAppMinimize = false;

    TextView toolbarTitle;
    private ImageView qrCodeImageView;
    private BroadcastReceiver todaysWorkoutMessageReceiver;
    private BroadcastReceiver logoutMessageReceiver;

    /**
     * Set when the Contact Us tab opens the conversation screen, so the next onResume knows to
     * move the bar back to the stored tab.
     */
    boolean isContactUsButtonClicked = false;
    /**
     * Forces tabs 0 and 1 to reload even when they are already selected; the ACTION_TODAYSWORKOUT
     * receiver sets it, and the listener clears it once a reload runs.
     */
    boolean isRefreshPage = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main);
        setTitle("");
        pref = getSharedPreferences(PREFS_FILE, MODE_PRIVATE);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        qrCodeImageView = (ImageView) toolbar.findViewById(R.id.qrCodeImageView);

        setSupportActionBar(toolbar);

        toolbar.setContentInsetStartWithNavigation(0);
        setSupportActionBar(toolbar);
        toolbarTitle.setText(getResources().getString(R.string.home));
        // Runs only after qrCodeImageView has been found, since it sets that icon's visibility and
        // click listener.
        checkForQrCode();

        getSupportActionBar().setDisplayShowTitleEnabled(false);

        IntentFilter intentFilterTodaysWorkout = new IntentFilter();
        intentFilterTodaysWorkout.addAction("ACTION_TODAYSWORKOUT");
        todaysWorkoutMessageReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Setting isRefreshPage first lets tab 0 pass the listener's wasSelected check, so
                // the home fragment is rebuilt even when home is already showing.
                isRefreshPage = true;
                bottomNavigation.setCurrentItem(0, true);
            }
        };
        registerReceiver(todaysWorkoutMessageReceiver, intentFilterTodaysWorkout);

        IntentFilter intentFilterLogout = new IntentFilter();
        intentFilterLogout.addAction("ACTION_LOGOUT");
        logoutMessageReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
             // A logout broadcast from anywhere in the app closes this screen.
             finish();
            }
        };
        registerReceiver(logoutMessageReceiver, intentFilterLogout);

        // The flag is static and can outlive an earlier instance of this activity, so a new
        // instance starts with it cleared.
        isAppMinimize = false;

        bottomNavigation = (AHBottomNavigation) findViewById(R.id.bottom_navigation);

        // Create items
        AHBottomNavigationItem item1 = new AHBottomNavigationItem(R.string.home, R.drawable.home, R.color.myWindowBackground);
        AHBottomNavigationItem item2;
        // The string resource is compared case-insensitively with "true". For example, "TRUE"
        // gives the Workout label and any other value gives the Calendar Workouts label, and tab
        // 1's toolbar title below uses the same test.
        if (getResources().getString(R.string.isCalendarWorkoutFutureDatesEnabled).equalsIgnoreCase("true")) {
            item2 = new AHBottomNavigationItem(R.string.workout, R.drawable.calendar, R.color.myWindowBackground);
        } else {
            item2 = new AHBottomNavigationItem(R.string.calendarWorkouts, R.drawable.calendar, R.color.myWindowBackground);
        }
        AHBottomNavigationItem item3 = new AHBottomNavigationItem(R.string.contact_us, R.drawable.contact_us, R.color.myWindowBackground);
        AHBottomNavigationItem item4 = new AHBottomNavigationItem(R.string.my_account, R.drawable.user, R.color.myWindowBackground);
        AHBottomNavigationItem item5 = new AHBottomNavigationItem(R.string.more, R.drawable.more, R.color.myWindowBackground);

        // Add items
        bottomNavigation.addItem(item1);
        bottomNavigation.addItem(item2);
        bottomNavigation.addItem(item3);
        bottomNavigation.addItem(item4);
        bottomNavigation.addItem(item5);

        // Set background color
        bottomNavigation.setDefaultBackgroundColor(ContextCompat.getColor(this,R.color.bottomNavigationBG));

        // Enable the translation inside the CoordinatorLayout
        bottomNavigation.setBehaviorTranslationEnabled(true);

        // Change colors
        bottomNavigation.setAccentColor(ContextCompat.getColor(this,R.color.tabBlueColor));

        // Always show titles, without colored navigation
        bottomNavigation.setTitleState(AHBottomNavigation.TitleState.ALWAYS_SHOW);
        bottomNavigation.setColored(false);

        FragmentManager mFragmentManager = getSupportFragmentManager();
        // Fills the frame before the listener is attached; if the stored Position names another
        // tab, the setCurrentItem call at the end of onCreate switches to it.
        Fragment mFragment = new FragmentHomePage().newInstance(getString(R.string.home));

        if (mFragment != null)
            mFragmentManager.beginTransaction().replace(R.id.frame, mFragment).commit();

        // Set listeners
        bottomNavigation.setOnTabSelectedListener(new AHBottomNavigation.OnTabSelectedListener() {
            @Override
            public boolean onTabSelected(int position, boolean wasSelected) {
                FragmentManager mFragmentManager = getSupportFragmentManager();
                Fragment mFragment = null;
                // One editor collects the changes of whichever case runs, and it is applied once
                // after the switch.
                SharedPreferences.Editor editor = pref.edit();
                switch (position) {
                    case 0:
                        // Reloads only when arriving from another tab or after a refresh request,
                        // so tapping Home again while it is shown does nothing. The "tabPosition"
                        // key is dropped each time tab 0 or 1 loads.
                        if (!wasSelected || isRefreshPage) {
                            isRefreshPage = false;
                            editor.remove("tabPosition");
                            editor.putInt("Position",0);
                            mFragment = new FragmentHomePage().newInstance(getString(R.string.home));
                            toolbarTitle.setText(getResources().getString(R.string.home));
                            checkForQrCode();
                        }
                        break;
                    case 1:
                        if (!wasSelected || isRefreshPage) {
                            isRefreshPage = false;
                            editor.remove("tabPosition");
                            editor.putInt("Position",1);
                            // Tab 1 also records that the calendar is not being opened from
                            // training plans, and it applies that before building its fragment.
                            editor.putBoolean("isFromTrainingPlans",false);
                            editor.apply();
                            mFragment = new FragmentCalendarWorkout().newInstance(getString(R.string.calendarWorkouts));
                            if (getResources().getString(R.string.isCalendarWorkoutFutureDatesEnabled).equalsIgnoreCase("true")) {
                                toolbarTitle.setText(getResources().getString(R.string.workout));
                            } else {
                                toolbarTitle.setText(getResources().getString(R.string.calendarWorkouts));
                            }
                            qrCodeImageView.setVisibility(View.GONE);
                        }
                        break;
                    case 2:
                        // Contact Us neither stores a Position nor sets mFragment, so the previous
                        // page stays in the frame. The config hides the name and email fields of
                        // the Helpshift conversation.
                        if (!wasSelected) {
                            isContactUsButtonClicked = true;

                            Map<String, Object> config = new HashMap<>();
                            config.put("hideNameAndEmail", true);

                            // Launch conversation screen
                            Support.showConversation(MainActivity.this, config);

                        }
                        break;
                    case 3:
                        // Tabs 3 and 4 ignore isRefreshPage and reload only when they are newly
                        // selected.
                        if (!wasSelected) {
                            editor.putInt("Position",3);
                            mFragment = new FragmentMyAccount().newInstance(getString(R.string.my_account));
                            toolbarTitle.setText(getResources().getString(R.string.my_account));
                            qrCodeImageView.setVisibility(View.GONE);
                        }
                        break;
                    case 4:
                        if (!wasSelected) {
                            editor.putInt("Position", 4);
                            mFragment = new FragmentMore().newInstance(getString(R.string.more));
                            toolbarTitle.setText(getResources().getString(R.string.more));
                            qrCodeImageView.setVisibility(View.GONE);
                        }
                        break;
                }
                editor.apply();
                // mFragment stays null when a case skipped its reload or for Contact Us, which
                // leaves the current page in place. commitAllowingStateLoss lets the swap run even
                // after the activity state has been saved, at the cost of that transaction being
                // lost on restore.
                if (mFragment != null)
                    mFragmentManager.beginTransaction().replace(R.id.frame, mFragment).commitAllowingStateLoss();
                return true;
            }
        });

        // Set current item programmatically, once the listener can load the stored tab's page
        bottomNavigation.setCurrentItem(pref.getInt("Position",0));
    }

    private void checkForQrCode() {
        // An absent or empty QR_IMAGE value hides the icon. Otherwise each call builds a new
        // full-screen popup from the stored QR_IMAGE value through Glide, and it replaces the
        // icon's click listener so the icon opens that popup.
        if (!pref.getString("QR_IMAGE","").equalsIgnoreCase("")) {
            qrCodeImageView.setVisibility(View.VISIBLE);
            final ImagePopupView qrCodePopup = new ImagePopupView(this);
            qrCodePopup.setBackgroundColor(ContextCompat.getColor(this,R.color.transparentBlackColor));
            qrCodePopup.setFullScreen(true);
            qrCodePopup.setHideCloseIcon(false);
            qrCodePopup.setImageOnClickClose(true);
            qrCodePopup.initiatePopupWithGlide(pref.getString("QR_IMAGE",""));
            qrCodeImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    qrCodePopup.viewPopup();
                }
            });

        } else qrCodeImageView.setVisibility(View.GONE);
    }


    @Override
    public void onBackPressed() {
        // Back never leaves directly and asks for confirmation first. With autoDismiss(false),
        // each button callback dismisses the dialog itself, and cancelable(false) stops the back
        // key or an outside touch from closing it.
        new MaterialDialog.Builder(this)
                .title("Confirm")
                .content("Are you sure to exit the application?")
                .positiveText("Yes")
                .positiveColor(Color.parseColor("#2196F3"))
                .autoDismiss(false)
                .negativeText("No")
                .negativeColor(Color.parseColor("#2196F3"))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                        SharedPreferences.Editor prefEdit = pref.edit();
                        // Removing Position makes the next launch open on the home tab, because
                        // every read of it defaults to 0.
                        prefEdit.remove("LocationID");
                        prefEdit.remove("Position");
                        prefEdit.apply();
                        finish();
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .cancelable(false).show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each receiver was registered once in onCreate, so each is unregistered once here.
        unregisterReceiver(todaysWorkoutMessageReceiver);
        unregisterReceiver(logoutMessageReceiver);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // For example, a user on Home presses the device Home key, and onStop sets isAppMinimize.
        // On return, this broadcast reaches the activity's own receiver, which reloads the home
        // page.
        if ((pref.getInt("Position",0) == 0) && isAppMinimize) {
            isAppMinimize = false;
            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction("ACTION_TODAYSWORKOUT");
            sendBroadcast(broadcastIntent);
        }
        // After the Contact Us conversation closes, the bar returns to the stored tab, because tab
        // 2 never changed Position.
        if (isContactUsButtonClicked) {
            isContactUsButtonClicked = false;
            bottomNavigation.setCurrentItem(pref.getInt("Position",0), true);
        } else {
            isAppMinimize = false;
            isContactUsButtonClicked = false;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Only the home tab flags a minimise, so leaving from any other tab keeps its page as it
        // was.
        if (pref.getInt("Position",0) == 0 ) {
            isAppMinimize = true;
        }
    }
}
