/*
 * Runs a change-password screen as an activity with three password fields and a submit button,
 * styled with bundled Roboto Condensed fonts. On submit, the inputs are trimmed, the current and
 * new passwords are checked against a character pattern, and the new and confirm entries are
 * compared. The keyboard is then hidden and the request is sent in a background task that holds
 * the shared preferences. The task's result either clears the fields with a success toast, shows
 * the server's or a generic error, or passes an unauthorized status to Utils.handleFailure. A
 * receiver registered in onCreate and removed in onDestroy closes the screen when an ACTION_LOGOUT
 * broadcast arrives.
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
import android.view.Menu;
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

public class FragmentChangePassword extends AppCompatActivity {

    /**
     * Name of the preferences file; the instance opened from it is passed to the request task and
     * to Utils.handleFailure.
     */
    private static final String PREFS_FILE = "WODGlobalPrefs";
    /**
     * Shown in place of sending the request when ConnectionUtils.isOnline reports no connection.
     */
    private final static String NO_CONNECTIVITY_MSG = "Please check your WiFi / Mobile Data connection."
            + " " + "You are offline";

    SharedPreferences pref;

    private EditText oldPasswordEdtTxt;
    private EditText newPasswordEdtTxt;
    private EditText confirmPasswordEdtTxt;

    /**
     * Text of the progress dialog that stays up while the request runs.
     */
    private String AUTH_PROGRESS_MSG = "Submitting.";

    /**
     * Generic error used when there is no response and the status is not unauthorized, or when
     * reading the response throws.
     */
    private String changePasswordFailedMsg="Failed to change password. Please try again later";

    /**
     * Held in a field so onDestroy can unregister the same instance that onCreate registered.
     */
    private BroadcastReceiver logoutMessageReceiver;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The full-screen flag is set before setContentView and hides the status bar for this
        // screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.fragment_change_password);
        setTitle(getResources().getString(R.string.change_password));
        pref = this.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Removes the gap between the up icon and the title text.
        toolbar.setContentInsetStartWithNavigation(0);
        ActionBar actionBar = getSupportActionBar();

        // getSupportActionBar can return null; the up arrow enabled here reaches
        // onOptionsItemSelected as android.R.id.home.
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Any broadcast with action ACTION_LOGOUT finishes this activity, so the screen does not
        // stay on the back stack after a logout.
        IntentFilter intentFilterLogout = new IntentFilter();
        intentFilterLogout.addAction("ACTION_LOGOUT");
        logoutMessageReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent msg) {
                finish();
            }
        };
        registerReceiver(logoutMessageReceiver, intentFilterLogout);

        // Fonts are loaded from the app's assets: bold for the labels and the button, regular for
        // the inputs and the alert text.
        Typeface robotoCondensedRegular = Typeface.createFromAsset(getResources().getAssets(), "RobotoCondensed-Regular.ttf");
        Typeface robotoCondensedBold = Typeface.createFromAsset(getResources().getAssets(), "RobotoCondensed-Bold.ttf");

        TextView oldPasswordTxt = findViewById(R.id.oldPasswordTxt);
        oldPasswordTxt.setTypeface(robotoCondensedBold);
        TextView newPasswordTxt = findViewById(R.id.newPasswordTxt);
        newPasswordTxt.setTypeface(robotoCondensedBold);
        TextView confirmPasswordTxt = findViewById(R.id.confirmPasswordTxt);
        confirmPasswordTxt.setTypeface(robotoCondensedBold);
        TextView new_password_alert_msgTextview = findViewById(R.id.new_password_alert_msgTextview);
        new_password_alert_msgTextview.setTypeface(robotoCondensedRegular);

        oldPasswordEdtTxt = (EditText) findViewById(R.id.oldPasswordEditTxt);
        oldPasswordEdtTxt.setTypeface(robotoCondensedRegular);

        newPasswordEdtTxt = (EditText) findViewById(R.id.newPasswordEditTxt);
        newPasswordEdtTxt.setTypeface(robotoCondensedRegular);

        confirmPasswordEdtTxt = (EditText) findViewById(R.id.confirmPasswordEditTxt);
        confirmPasswordEdtTxt.setTypeface(robotoCondensedRegular);

        Button submitButton = (Button) findViewById(R.id.button_submit);
        submitButton.setTypeface(robotoCondensedBold);
        submitButton.setOnClickListener(new View.OnClickListener() {

            // validatePassword shows its own error dialog, so a false result simply ends the click
            // without sending anything. The confirm check compares trimmed text, so "abc12345 "
            // and "abc12345" count as equal.
            @Override
            public void onClick(View v) {
                //validate the change password data
                boolean passwordsValid = validatePassword(oldPasswordEdtTxt.getText().toString().trim(), newPasswordEdtTxt.getText().toString().trim());
                if (passwordsValid) {
                    //if the new password differs from the confirm password then show alert
                    if(!newPasswordEdtTxt.getText().toString().trim().equals(confirmPasswordEdtTxt.getText().toString().trim())){
                        Utils.error("Error", "New password and Confirm password should be the same", FragmentChangePassword.this);
                    }
                    else {
                        InputMethodManager inputManager =
                                (InputMethodManager) getSystemService(
                                        Context.INPUT_METHOD_SERVICE);
                        // The keyboard is hidden only when some view has focus, because
                        // getCurrentFocus can return null.
                        if (getCurrentFocus() != null) {
                            inputManager.hideSoftInputFromWindow(
                                    getCurrentFocus().getWindowToken(),
                                    InputMethodManager.HIDE_NOT_ALWAYS);
                        }
                        //make the web call to change the password
                        changePasswordTask();
                    }
                }

            }
        });
    }

    /**
     * This method makes the call to the change password api and then treats the response
     */
    @SuppressLint("StaticFieldLeak") public void changePasswordTask() {
        // The connectivity check comes before the request is built; when offline, only the error
        // dialog appears.
        if (ConnectionUtils.isOnline(this)) {
            WODChangePasswordRequest wodChangePasswordRequest = new WODChangePasswordRequest();
            //set the values to the WODChangePasswordRequest object
            wodChangePasswordRequest.setOld_password(oldPasswordEdtTxt.getText().toString().trim());
            // Both values are read again from the fields and trimmed the same way as during
            // validation, so the server receives exactly what passed the pattern.
            wodChangePasswordRequest.setPassword(newPasswordEdtTxt.getText().toString().trim());

            // The callbacks of this anonymous task run on the main thread, so they may touch
            // views. The dialog shown in onPreExecute replaces the one created at field
            // initialisation and is dismissed on every path of onPostExecute, including the catch.
            new WODChangePasswordTask(pref) {

                ProgressDialog dialog = new ProgressDialog(FragmentChangePassword.this);

                @Override
                protected void onPreExecute() {
                    dialog = ProgressDialog.show(FragmentChangePassword.this, "", AUTH_PROGRESS_MSG,
                            true);
                }

                @Override
                protected void onPostExecute(WODPostResponse response) {
                    try {
                        //if you have a response from the api then read it
                        if (response != null && "200".equalsIgnoreCase(response.getHeader().getCode())) {
                            dialog.dismiss();
                            //reset the text fields
                            oldPasswordEdtTxt.setText("");
                            newPasswordEdtTxt.setText("");
                            confirmPasswordEdtTxt.setText("");
                            // Focus returns to the first field, ready for another change.
                            oldPasswordEdtTxt.requestFocus();
                            //show success message
                            Toast.makeText(getApplicationContext(), "Password changed successfully", Toast.LENGTH_LONG).show();

                        }
                        //if you have error message then show
                        else if (response != null && !"200".equalsIgnoreCase(response.getHeader().getCode())) {
                            dialog.dismiss();
                            Utils.error("Error", response.getHeader().getMessage(), FragmentChangePassword.this);
                        }
                        //if the request was unauthorized, hand over to the failure handling
                        else if(getHttpStatus() == HttpStatus.UNAUTHORIZED) {
                            dialog.dismiss();
                            Utils.handleFailure(FragmentChangePassword.this, FragmentChangePassword.this.pref);
                        }
                        else {
                            dialog.dismiss();
                            Utils.error("Error", changePasswordFailedMsg, FragmentChangePassword.this);
                        }
                    }catch (Exception e) {
                        dialog.dismiss();
                        if(getHttpStatus() == HttpStatus.UNAUTHORIZED) {
                            Utils.handleFailure(FragmentChangePassword.this, FragmentChangePassword.this.pref);
                        }
                        else {
                            Utils.error("Error", changePasswordFailedMsg, FragmentChangePassword.this);
                        }
                    }
                }

            }.execute(wodChangePasswordRequest);
        }
        else {
            Utils.error("Error", NO_CONNECTIVITY_MSG, this);
        }
    }

    /**
     * This method validates the old password and new password input using regex
     * @param old_password the current password
     * @param new_password the new password
     * @return boolean instance depending upon validation status
     */
    public boolean validatePassword(String old_password, String new_password) {
        // Allow 8 or more letters, digits, '_', '.', ',' or '-'
        final String PASSWORD_PATTERN = "^[A-Za-z0-9_.,\\-]{8,}$";
        // The current password is checked first, so when both are invalid only the
        // current-password error appears. For example, "pass word1" fails because a space is
        // outside the class, "abcdefg" fails with seven characters, and "abc_1234" passes.
        if(!old_password.matches(PASSWORD_PATTERN)){
            Utils.error("Error", "Please enter valid current password", this);
            return false;
        }
        else if(!new_password.matches(PASSWORD_PATTERN)){
            Utils.error("Error", "Please enter valid new password", this);
            return false;
        }
        return true;
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the empty_menu resource; returning true keeps the menu shown.
        getMenuInflater().inflate(R.menu.empty_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // The toolbar's up arrow behaves like the back button.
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
        // A static flag on MainActivity is cleared after leaving this screen by back or up.
        MainActivity.isAppMinimize = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate so the receiver does not outlive the
        // activity.
        unregisterReceiver(logoutMessageReceiver);
    }

}
