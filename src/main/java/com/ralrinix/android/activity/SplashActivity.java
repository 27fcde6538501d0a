/*
 * Shows a splash layout for two seconds, then routes by the stored token. With no token it opens
 * LoginActivity, and with a token and FIRSTLAUNCH set it opens the tutorial. Otherwise
 * getMyAccountDetails fetches the account with WODMyAccountTask. A "200" reply caches user fields
 * in the preferences, passes name and email to Core, and opens MainActivity. An unauthorized
 * status goes to Utils.handleFailure, and other failures go to login. An "ACTION_LOGOUT" broadcast
 * finishes the screen. onDestroy cancels the pending route and unregisters the receiver.
 */
package com.ralrinix.android.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;

import com.ralrinix.android.R;
import com.ralrinix.android.WODApplication;
import com.ralrinix.android.activity.tasks.WODMyAccountTask;
import com.ralrinix.android.model.Response.WODGetUserResponse;
import com.ralrinix.android.utils.Utils;
import com.helpshift.Core;

import org.springframework.http.HttpStatus;

public class SplashActivity extends Activity {
    private static final String PREFS_FILE = "WODGlobalPrefs";
    private SharedPreferences pref;
    private String prefToken = "";
    private BroadcastReceiver logoutMessageReceiver;
    private final Handler splashHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.splash);
        pref = getSharedPreferences(PREFS_FILE, MODE_PRIVATE);
        // The token is read once here, so a change made during the two-second wait is not seen by
        // the routing runnable.
        prefToken = pref.getString("TOKEN", "");

        SharedPreferences.Editor editor = pref.edit();
        // Each launch clears "Position" and resets workoutImageCount from a string resource.
        // parseInt throws if that resource is not an integer.
        editor.remove("Position");
        editor.putInt("workoutImageCount", Integer.parseInt(WODApplication.getContext().getString(R.string.workout_count)));
        editor.apply();

        IntentFilter intentFilterLogout = new IntentFilter();
        intentFilterLogout.addAction("ACTION_LOGOUT");
        logoutMessageReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                finish();
            }
        };
        // This registration is paired with the unregister in onDestroy. Removing either side leaks
        // the receiver or makes unregisterReceiver throw.
        registerReceiver(logoutMessageReceiver, intentFilterLogout);

        // Delay in milliseconds before routing.
        int SPLASH_TIME_OUT = 2000;
        splashHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!prefToken.equalsIgnoreCase("")) {
                    try {
                        // An absent FIRSTLAUNCH key counts as false, so the flow goes on to the
                        // account fetch.
                        if (pref.getBoolean("FIRSTLAUNCH", false)) {
                            Intent intent = new Intent(SplashActivity.this, GetStartedTutorialActivity.class);
                            intent.putExtra("isFromAboutUsScreen", false);
                            startActivity(intent);
                            finish();
                        } else {
                            getMyAccountDetails();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Utils.handleFailure(SplashActivity.this, pref);
                    }
                } else {
                    Intent i = new Intent(SplashActivity.this, LoginActivity.class);
                    startActivity(i);
                    finish();
                }
            }
        }, SPLASH_TIME_OUT);
    }

    @SuppressLint("StaticFieldLeak")
    public void getMyAccountDetails() {
        new WODMyAccountTask(pref) {
            protected void onPreExecute() {

            }

            protected void onPostExecute(WODGetUserResponse response) {
                try {
                    // A null response or a non-200 code falls to the else branch. An exception
                    // while reading the reply reaches the outer catch, which routes the same way.
                    if (response != null && "200".equals(response.getHeader().getCode())) {
                        // A user without image_url is stored with an empty one.
                        if (response.getData().getUser().getImage_url() == null) {
                            response.getData().getUser().setImage_url("");
                        }
                        try {
                            SharedPreferences.Editor editor = pref.edit();
                            editor.putString("USERID", response.getData().getUser().getUser_id());
                            editor.putString("EMAILID", response.getData().getUser().getEmail());
                            editor.putString("IMAGE_URL", response.getData().getUser().getImage_url());
                            editor.putString("WorkoutUrl", response.getData().getWorkout_share_image_url());
                            // The stored name is first name, a space, then last name. A null part
                            // is concatenated as the text "null".
                            editor.putString("USERNAME", response.getData().getUser().getFirst_name() + " "
                                    + response.getData().getUser().getLast_name());
                            editor.apply();

                            Core.setNameAndEmail(pref.getString("USERNAME", ""), pref.getString("EMAILID", ""));

                            Intent i = new Intent(SplashActivity.this, MainActivity.class);
                            startActivity(i);
                            finish();
                        } catch (Exception e) {
                        }
                    } else {
                        // getHttpStatus comes from the task. Only UNAUTHORIZED is treated as a bad
                        // token and passed to handleFailure with the preferences.
                        if (getHttpStatus() == HttpStatus.UNAUTHORIZED) {
                            // Invalid token.
                            Utils.handleFailure(SplashActivity.this, pref);
                        } else {
                            Intent i = new Intent(SplashActivity.this, LoginActivity.class);
                            startActivity(i);
                            finish();
                        }
                    }
                } catch (Exception e) {
                    if (getHttpStatus() == HttpStatus.UNAUTHORIZED) {
                        // Invalid token.
                        Utils.handleFailure(SplashActivity.this, pref);
                    } else {
                        Intent i = new Intent(SplashActivity.this, LoginActivity.class);
                        startActivity(i);
                        finish();
                    }
                }
            }
        }.execute("");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passing null drops every pending callback, so the routing runnable cannot start an
        // activity after this one is destroyed.
        splashHandler.removeCallbacksAndMessages(null);
        unregisterReceiver(logoutMessageReceiver);
    }

    /**
     * Back is ignored so the user cannot leave before routing completes.
     */
    @Override
    public void onBackPressed() {
    }
}
