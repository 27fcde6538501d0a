/*
 * Checks the new password against a pattern and then against the confirmation, hides the keyboard,
 * and posts the request through an anonymous WODChangePasswordTask subclass that shows a progress
 * dialog while it runs. onPostExecute reads the result in this order: a header code of "200"
 * clears both fields and shows a toast, any other header shows the server's message, and a null
 * response is judged by the task's HTTP status, with 401 Unauthorized handed to
 * Utils.handleFailure. The preferences come from the same "WODGlobalPrefs" file that
 * WODApplication opens.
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
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrinix.android.R;
import com.ralrinix.android.activity.MainActivity;
import com.ralrinix.android.activity.tasks.WODChangePasswordTask;
import com.ralrinix.android.model.Request.WODChangePasswordRequest;
import com.ralrinix.android.model.Response.WODPostResponse;
import com.ralrinix.android.utils.ConnectionUtils;
import com.ralrinix.android.utils.Utils;

import org.springframework.http.HttpStatus;

/**
 * Change-password screen of a Facebook (social) login: only the new and confirmation passwords,
 * as there is no current password to give. Submits through WODChangePasswordTask with no
 * old_password. Despite the name it is an activity; it closes on an "ACTION_LOGOUT" broadcast.
 */
public class FragmentFBChangePassword extends AppCompatActivity {

    /**
     * Same file name as in WODApplication, so this screen reads the same preferences as the rest
     * of the app.
     */
    private static final String PREFS_FILE = "WODGlobalPrefs";
    private final static String NO_CONNECTIVITY_MSG = "Please check your WiFi / Mobile Data connection."
            + " " + "You are offline";

    /**
     * Set in onCreate and later passed to the task and to Utils.handleFailure, so
     * changePasswordTask must not run before onCreate.
     */
    SharedPreferences pref;

    private EditText newPasswordEdtTxt;
    private EditText confirmPasswordEdtTxt;

    /**
     * Text of the progress dialog shown while the request runs.
     */
    private String AUTH_PROGRESS_MSG = "Submitting.";

    private String changePasswordFailedMsg = "Failed to change password. Please try again later";

    private BroadcastReceiver logoutMessageReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.fragment_fb_change_password);
        setTitle(getResources().getString(R.string.change_password));
        pref = this.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setContentInsetStartWithNavigation(0);
        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Registered for the activity's whole life; removed in onDestroy.
        IntentFilter intentFilterLogout = new IntentFilter();
        intentFilterLogout.addAction("ACTION_LOGOUT");
        logoutMessageReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent msg) {
                finish();
            }
        };
        registerReceiver(logoutMessageReceiver, intentFilterLogout);

        // Both fonts are loaded from assets each time the screen is created; createFromAsset
        // throws if a font file is missing.
        Typeface robotoCondensedRegular = Typeface.createFromAsset(getResources().getAssets(), "RobotoCondensed-Regular.ttf");
        Typeface robotoCondensedBold = Typeface.createFromAsset(getResources().getAssets(), "RobotoCondensed-Bold.ttf");

        TextView newPasswordTxt = findViewById(R.id.newPasswordTxt);
        newPasswordTxt.setTypeface(robotoCondensedBold);
        TextView confirmPasswordTxt = findViewById(R.id.confirmPasswordTxt);
        confirmPasswordTxt.setTypeface(robotoCondensedBold);
        TextView new_password_alert_msgTextview = findViewById(R.id.new_password_alert_msgTextview);
        new_password_alert_msgTextview.setTypeface(robotoCondensedRegular);

        newPasswordEdtTxt = (EditText) findViewById(R.id.newPasswordEditTxt);
        newPasswordEdtTxt.setTypeface(robotoCondensedRegular);

        confirmPasswordEdtTxt = (EditText) findViewById(R.id.confirmPasswordEditTxt);
        confirmPasswordEdtTxt.setTypeface(robotoCondensedRegular);

        Button submitButton = (Button) findViewById(R.id.button_submit);
        submitButton.setTypeface(robotoCondensedBold);
        submitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // validatePassword shows its own error dialog when it returns false.
                if (validatePassword(newPasswordEdtTxt.getText().toString().trim())) {
                    // Both sides are trimmed, so "password1 " and "password1" count as equal.
                    if (!newPasswordEdtTxt.getText().toString().trim().equals(confirmPasswordEdtTxt.getText().toString().trim())) {
                        Utils.error("Error", "New password and Confirm password should be the same", FragmentFBChangePassword.this);
                    } else {
                        // The keyboard is hidden through the focused view's window token, so this
                        // step is skipped when no view has focus.
                        View focused = getCurrentFocus();
                        if (focused != null) {
                            InputMethodManager inputManager =
                                    (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputManager.hideSoftInputFromWindow(focused.getWindowToken(),
                                    InputMethodManager.HIDE_NOT_ALWAYS);
                        }
                        changePasswordTask();
                    }
                }
            }
        });
    }

    /**
     * Sends the new password to the change password api and treats the response.
     */
    @SuppressLint("StaticFieldLeak")
    public void changePasswordTask() {
        // When offline, no request is built and only the connectivity error is shown.
        if (ConnectionUtils.isOnline(this)) {
            // No old_password: a social login has none, and the request leaves empty fields out.
            WODChangePasswordRequest wodChangePasswordRequest = new WODChangePasswordRequest();
            // Trimmed the same way as in the match check, so the value that was compared is the
            // value sent.
            wodChangePasswordRequest.setPassword(newPasswordEdtTxt.getText().toString().trim());

            // The request object is the only argument to execute, and the task also gets the
            // preferences.
            new WODChangePasswordTask(pref) {

                ProgressDialog dialog;

                @Override
                protected void onPreExecute() {
                    // Indeterminate dialog with no title; it stays until onPostExecute dismisses
                    // it.
                    dialog = ProgressDialog.show(FragmentFBChangePassword.this, "", AUTH_PROGRESS_MSG, true);
                }

                @Override
                protected void onPostExecute(WODPostResponse response) {
                    // Dismissed before any branch runs, so no path below, including the catch,
                    // leaves the dialog open.
                    dialog.dismiss();
                    try {
                        // Success depends only on the header code string "200"; the HTTP status is
                        // checked only when no response was parsed.
                        if (response != null && "200".equalsIgnoreCase(response.getHeader().getCode())) {
                            newPasswordEdtTxt.setText("");
                            confirmPasswordEdtTxt.setText("");
                            newPasswordEdtTxt.requestFocus();
                            Toast.makeText(getApplicationContext(), "Password changed successfully", Toast.LENGTH_LONG).show();
                        } else if (response != null) {
                            // For example, a header code of "400" shows the header's own message,
                            // not the generic failure text.
                            Utils.error("Error", response.getHeader().getMessage(), FragmentFBChangePassword.this);
                        } else if (getHttpStatus() == HttpStatus.UNAUTHORIZED) {
                            // A null response with status 401 hands control to Utils.handleFailure
                            // with the shared preferences.
                            Utils.handleFailure(FragmentFBChangePassword.this, pref);
                        } else {
                            Utils.error("Error", changePasswordFailedMsg, FragmentFBChangePassword.this);
                        }
                    } catch (Exception e) {
                        // Reached when the response has no header, or a step above throws; the
                        // same 401 check then picks between handleFailure and the generic message.
                        if (getHttpStatus() == HttpStatus.UNAUTHORIZED) {
                            Utils.handleFailure(FragmentFBChangePassword.this, pref);
                        } else {
                            Utils.error("Error", changePasswordFailedMsg, FragmentFBChangePassword.this);
                        }
                    }
                }

            }.execute(wodChangePasswordRequest);
        } else {
            Utils.error("Error", NO_CONNECTIVITY_MSG, this);
        }
    }

    /**
     * Checks the new password: 8 or more letters, digits, '_', '.', ',' or '-'. Shows the error
     * and returns false otherwise.
     */
    public boolean validatePassword(String new_password) {
        // Needs 8 or more of the allowed characters: "abc_1234" passes, "abc 1234" fails on the
        // space, and "abc123" fails on length.
        final String PASSWORD_PATTERN = "^[A-Za-z0-9_.,\\-]{8,}$";
        if (!new_password.matches(PASSWORD_PATTERN)) {
            Utils.error("Error", "Please enter valid new password", this);
            return false;
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // The up arrow is treated as a device back press.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Reset after the normal back handling, as on the other screens, so MainActivity does not
        // reload its home page.
        MainActivity.isAppMinimize = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate, so the receiver does not outlive this
        // activity.
        unregisterReceiver(logoutMessageReceiver);
    }
}
