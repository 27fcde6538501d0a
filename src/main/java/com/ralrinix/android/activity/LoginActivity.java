/*
 * Signs a user in by one of three routes: email and password, a Facebook login that falls back to
 * social registration, or a fingerprint login backed by an AndroidKeyStore AES key. A password
 * reset dialog is also offered. Each route builds a request model and runs an async task subclass
 * given the shared prefs `pref`. On a "200" header code, the USERID, USERNAME and EMAILID values
 * are read back from `pref` to log into `Core`, and the activity starts the tutorial or main
 * screen and finishes. Fingerprint setup runs from onCreate only on API 23+, and a successful
 * fingerprint check ends in `loginRequest(true)` through onAuthenticatedSuccess.
 */
package com.ralrinix.android.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.KeyProperties;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.UnderlineSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.ralrinix.android.R;
import com.ralrinix.android.WODApplication;
import com.ralrinix.android.activity.tasks.WODAuthenticationTask;
import com.ralrinix.android.activity.tasks.WODForgotPasswordTask;
import com.ralrinix.android.activity.tasks.WODSocialLoginTask;
import com.ralrinix.android.activity.tasks.WODUserRegistrationTask;
import com.ralrinix.android.model.Request.WODForgotPasswordRequest;
import com.ralrinix.android.model.Request.WODLoginRequest;
import com.ralrinix.android.model.Request.WODRegistrationRequest;
import com.ralrinix.android.model.Request.WODSocialLoginRequest;
import com.ralrinix.android.model.Response.WODForgotPasswordResponse;
import com.ralrinix.android.model.Response.WODLoginResponse;
import com.ralrinix.android.model.WODRegistration;
import com.ralrinix.android.model.WODUserDetails;
import com.ralrinix.android.utils.ConnectionUtils;
import com.ralrinix.android.utils.FingerprintAuthenticationDialogFragment;
import com.ralrinix.android.utils.Utils;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.helpshift.Core;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.Collections;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

import org.json.JSONObject;

/**
 * Login screen activity; it extends FragmentActivity, yet the fingerprint dialog is shown through
 * the platform getFragmentManager().
 */
public class LoginActivity extends FragmentActivity {
    /**
     * Receives the results that onActivityResult forwards, so the LoginButton callback registered
     * in onCreate gets the login outcome.
     */
    CallbackManager callbackManager;
    LoginButton loginButton;
    /**
     * Loaded once in onCreate and reused by the views and by the dialogs built later, so those
     * dialogs must only be built after onCreate.
     */
    Typeface robotoCondensedRegular, robotoCondensedBold;
    /**
     * Built from the Graph response on Facebook success and handed to SocialLogin, which passes it
     * on to registration if the account is unknown.
     */
    WODUserDetails wodUserDetails;
    private EditText userIdEdtTxt, passwordEdtTxt;
    private Button loginBtn, loginWithFingerprintBtn;
    /**
     * Holds the email typed into the add-email dialog just before socialRegistration is called
     * with it.
     */
    private String emailID;
    /**
     * The "WODGlobalPrefs" file, given to every task and read after a successful response for
     * USERID, USERNAME, EMAILID and FIRSTLAUNCH; remember-me and fingerprint settings go through
     * WODApplication.getSharedPreferences() instead.
     */
    SharedPreferences pref;
    /**
     * Email field of the most recently built reset dialog; that dialog's button callbacks read it
     * when clicked.
     */
    EditText emailEdt;
    private String
            AUTH_PROGRESS_MSG = "Authenticating.",
            failedAuthenticationMsg = "Failed to authenticate",
            failedResetPasswordMsg = "Failed to reset password";
    /**
     * Shown when ConnectionUtils.isOnline reports no connection, before any request is sent.
     */
    private static final String NO_CONNECTIVITY_MSG = "Please check your WiFi / Mobile Data connection. You are offline";
    private CheckBox rememberMeCheckBox, enableFingerprintCheckBox;
    /**
     * Name of the prefs file opened into `pref` in onCreate and again before a password reset.
     */
    private static final String PREFS_FILE = "WODGlobalPrefs";

    /**
     * Tag under which the fingerprint dialog fragment is shown.
     */
    private static final String DIALOG_FRAGMENT_TAG = "myFragment";
    /**
     * Keystore alias shared by createKey and initCipher; both must use the same name or the cipher
     * cannot find its key.
     */
    static final String DEFAULT_KEY_NAME = "default_key";

    /**
     * Set only in checkForFingerprint when a fingerprint email is stored; createKey depends on it.
     */
    private KeyGenerator mKeyGenerator;
    /**
     * Default preferences, read at click time for the "use fingerprint" choice.
     */
    private SharedPreferences mSharedPreferences;
    /**
     * AndroidKeyStore instance set in checkForFingerprint; createKey and initCipher load it before
     * use.
     */
    private KeyStore mKeyStore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView, so the SDK is set up before the layout holding the
        // LoginButton is inflated.
        FacebookSdk.sdkInitialize(getApplicationContext());
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_login);
        loginButton = (LoginButton) findViewById(R.id.fbLoginBtn);
        loginButton.setReadPermissions(Collections.singletonList("public_profile, email, user_birthday"));
        // Created before registerCallback so the callback can be bound to it.
        callbackManager = CallbackManager.Factory.create();

        // Callback registration
        loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            // Shared between onSuccess and the Graph callback: onSuccess assigns it right after
            // starting the request, and onCompleted dismisses it.
            ProgressDialog dialog;

            @Override
            public void onSuccess(final LoginResult loginResult) {
                GraphRequest graphRequest = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject jsonObject, GraphResponse response) {
                        // Dismissed first so any error dialog shown below is not covered by the
                        // progress spinner.
                        dialog.dismiss();
                        // A null profile object ends the flow quietly: the spinner is gone and no
                        // message is shown.
                        if (jsonObject != null) {
                            try {
                                wodUserDetails = new WODUserDetails();
                                // The social id comes from the access token, not from the "id"
                                // field of the JSON.
                                wodUserDetails.setSocial_user_id(loginResult.getAccessToken().getUserId());
                                wodUserDetails.setFirst_name(jsonObject.getString("first_name"));
                                wodUserDetails.setLast_name(jsonObject.getString("last_name"));
                                // optString turns a missing email into "", which later makes
                                // SocialAuthentication ask for an email. The getString calls throw
                                // instead, and the catch shows the failure message.
                                wodUserDetails.setEmail(jsonObject.optString("email"));
                                // Gender is always set to "" here, so socialRegistration maps it
                                // to " ".
                                wodUserDetails.setGender("");
                                // Reads picture.data.url, which is present because the request
                                // asks for picture.type(large).
                                wodUserDetails.setImage_url(jsonObject.getJSONObject("picture").getJSONObject("data").getString("url"));
                                SocialLogin(wodUserDetails);
                            } catch (Exception e) {
                                e.printStackTrace();
                                Utils.error("Error", failedAuthenticationMsg, LoginActivity.this);
                            }
                        }
                    }
                });
                Bundle parameters = new Bundle();
                // Fields requested from the Graph "me" call; only first_name, last_name, email and
                // picture are read back.
                parameters.putString("fields", "id,first_name,last_name,email,gender,picture.type(large)");
                graphRequest.setParameters(parameters);
                graphRequest.executeAsync();
                // The spinner is shown after the request starts and is removed in onCompleted.
                dialog = ProgressDialog.show(LoginActivity.this, "", AUTH_PROGRESS_MSG, true);
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(FacebookException e) {

            }
        });
        pref = getSharedPreferences(PREFS_FILE, MODE_PRIVATE);
        userIdEdtTxt = (EditText) findViewById(R.id.txt_username);
        passwordEdtTxt = (EditText) findViewById(R.id.txt_password);
        TextView forgotPasswordTxt = (TextView) findViewById(R.id.forgotPasswordTxt);
        TextView orTxt = (TextView) findViewById(R.id.orTxt);
        loginBtn = (Button) findViewById(R.id.loginBtn);
        rememberMeCheckBox = (CheckBox) findViewById(R.id.rememberMeCheckBox);
        enableFingerprintCheckBox = (CheckBox) findViewById(R.id.enableFingerprintCheckBox);
        loginWithFingerprintBtn = (Button) findViewById(R.id.loginWithFingerprintBtn);
        Button signUpBtn = (Button) findViewById(R.id.signUpBtn);
        robotoCondensedRegular = Typeface.createFromAsset(getResources().getAssets(), "RobotoCondensed-Regular.ttf");
        robotoCondensedBold = Typeface.createFromAsset(getResources().getAssets(), "RobotoCondensed-Bold.ttf");
        userIdEdtTxt.setTypeface(robotoCondensedRegular);
        passwordEdtTxt.setTypeface(robotoCondensedRegular);
        loginBtn.setTypeface(robotoCondensedBold);
        signUpBtn.setTypeface(robotoCondensedBold);
        forgotPasswordTxt.setTypeface(robotoCondensedBold);
        orTxt.setTypeface(robotoCondensedRegular);
        rememberMeCheckBox.setTypeface(robotoCondensedRegular);
        enableFingerprintCheckBox.setTypeface(robotoCondensedRegular);

        // When remember-me was saved, the checkbox is restored, the stored EMAILID is prefilled
        // and focus moves to the password field so only the password needs typing.
        if (WODApplication.getSharedPreferences().getBoolean(getResources().getString(R.string.isRemember), false)) {
            rememberMeCheckBox.setChecked(true);
            userIdEdtTxt.setText(WODApplication.getSharedPreferences().getString("EMAILID", ""));
            passwordEdtTxt.requestFocus();
        }

        // A non-empty stored fingerprint email means fingerprint login was turned on at an earlier
        // password login, so the checkbox starts checked.
        if (!WODApplication.getSharedPreferences().getString(getResources().getString(R.string.fingerprintEmail), "").equalsIgnoreCase("")) {
            enableFingerprintCheckBox.setChecked(true);
        }
        SpannableString forgotPasswordLabel = new SpannableString("Forgot Password?");
        // Underlines the whole label, from index 0 to its length, so it reads as a link.
        forgotPasswordLabel.setSpan(new UnderlineSpan(), 0, forgotPasswordLabel.length(), 0);
        forgotPasswordTxt.setText(forgotPasswordLabel);

        forgotPasswordTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showForgotPasswordAlert();
            }
        });

        // The keyboard's Done key clicks loginBtn, so it follows the same path as a tap. Returning
        // false leaves the default editor handling in place.
        passwordEdtTxt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    loginBtn.performClick();
                }
                return false;
            }
        });

        // Both fingerprint controls start hidden; checkForFingerprint decides whether either
        // becomes visible.
        loginWithFingerprintBtn.setVisibility(View.GONE);
        enableFingerprintCheckBox.setVisibility(View.GONE);

        // The fingerprint and keystore APIs used by checkForFingerprint need API 23 (M).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            checkForFingerprint();
        } else {
            loginWithFingerprintBtn.setVisibility(View.GONE);
            enableFingerprintCheckBox.setVisibility(View.GONE);
        }
    }

    /**
     * Takes a View so it can serve as a layout onClick handler. finish() removes the login screen
     * from the back stack.
     */
    public void onSignUpButton(View view) {
        startActivity(new Intent(LoginActivity.this, SignupActivity.class));
        finish();
    }

    public boolean validateInput(String emailID, String password) {
        String emailPattern = "[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}";
        boolean validateFlag = true;
        if (!emailID.matches(emailPattern)) {
            validateFlag = false;
        }
        if (password.length() == 0) {
            validateFlag = false;
        }
        if (!validateFlag) {
            Utils.error("Error", "Please enter valid credentials", LoginActivity.this);
        }
        return validateFlag;
    }

    @SuppressLint("StaticFieldLeak")
    public void SocialLogin(final WODUserDetails wodUserDetails) {
        WODSocialLoginRequest wodSocialLoginRequest = new WODSocialLoginRequest();
        wodSocialLoginRequest.setSocial_id(wodUserDetails.getSocial_user_id());
        wodSocialLoginRequest.setDevice_id(ConnectionUtils.getUniqueID(LoginActivity.this));
        wodSocialLoginRequest.setImage_url(wodUserDetails.getImage_url());
        new WODSocialLoginTask(pref) {
            // Placeholder only; onPreExecute replaces it with the dialog that is actually shown.
            ProgressDialog dialog = new ProgressDialog(LoginActivity.this);

            @Override
            protected void onPreExecute() {
                dialog = ProgressDialog.show(LoginActivity.this, "", AUTH_PROGRESS_MSG, true);
            }

            @Override
            protected void onPostExecute(WODLoginResponse wodLoginResponse) {
                try {
                    // A null response or header throws here and lands in the catch, which shows
                    // the failure message.
                    if (wodLoginResponse.getHeader().getCode().equalsIgnoreCase("200")) {
                        dialog.dismiss();
                        SharedPreferences.Editor editor = pref.edit();
                        // Marks the session as a social login in `pref`.
                        editor.putBoolean("isFromSocialLogin", true);
                        editor.apply();
                        // The identity given to Core is read back from `pref` after the task has
                        // run, not taken from the Graph data.
                        Core.login(pref.getString("USERID", ""), pref.getString("USERNAME", ""), pref.getString("EMAILID", ""));
                        Core.setNameAndEmail(pref.getString("USERNAME", ""), pref.getString("EMAILID", ""));
                        // FIRSTLAUNCH true sends the user to the tutorial with isFromAboutUsScreen
                        // false; otherwise the user goes straight to MainActivity.
                        if (pref.getBoolean("FIRSTLAUNCH", false)) {
                            Intent intent = new Intent(LoginActivity.this, GetStartedTutorialActivity.class);
                            intent.putExtra("isFromAboutUsScreen", false);
                            startActivity(intent);
                        } else {
                            startActivity(new Intent(LoginActivity.this, MainActivity.class));
                        }
                        finish();
                    } else if (wodLoginResponse.getHeader().getCode().equalsIgnoreCase("401")) {
                        dialog.dismiss();
                        // Unknown social account: register it, using the Facebook email if one
                        // exists.
                        SocialAuthentication(wodUserDetails);
                    } else {
                        dialog.dismiss();
                    }
                } catch (Exception e) {
                    dialog.dismiss();
                    Utils.error("Error", failedAuthenticationMsg, LoginActivity.this);
                }

            }
        }.execute(wodSocialLoginRequest);
    }

    public void SocialAuthentication(WODUserDetails wodUserDetails) {
        // A null or empty email opens the prompt; otherwise registration starts at once with the
        // Facebook email.
        if (wodUserDetails.getEmail() != null && !wodUserDetails.getEmail().equalsIgnoreCase("")) {
            socialRegistration(wodUserDetails, wodUserDetails.getEmail());
        } else {
            showAddEmailIdAlert(wodUserDetails);
        }
    }

    @SuppressLint("StaticFieldLeak")
    private void socialRegistration(final WODUserDetails wodUserDetails, String emailID) {
        WODRegistrationRequest wodRegistrationRequest = new WODRegistrationRequest();
        WODRegistration wodRegistration = new WODRegistration();
        wodRegistration.setFirst_name(wodUserDetails.getFirst_name());
        wodRegistration.setEmail(emailID);
        wodRegistration.setLast_name(wodUserDetails.getLast_name());
        // Phone number is sent empty.
        wodRegistration.setPhone_number("");
        wodRegistration.setSocial_id(wodUserDetails.getSocial_user_id());
        wodRegistration.setType("facebook");
        wodRegistration.setRegistrationType("social_register");
        wodRegistration.setImage_url(wodUserDetails.getImage_url());
        // Maps "male" to "M" and "female" to "F", ignoring case. Anything else, including the ""
        // set on Facebook login, becomes " ".
        if (wodUserDetails.getGender().equalsIgnoreCase("male")) {
            wodRegistration.setGender("M");
        } else if (wodUserDetails.getGender().equalsIgnoreCase("female")) {
            wodRegistration.setGender("F");
        } else {
            wodRegistration.setGender(" ");
        }
        wodRegistration.setDevice_id(ConnectionUtils.getUniqueID(LoginActivity.this));
        wodRegistrationRequest.setUser(wodRegistration);
        new WODUserRegistrationTask(pref) {
            ProgressDialog dialog = new ProgressDialog(LoginActivity.this);

            @Override
            protected void onPreExecute() {
                dialog = ProgressDialog.show(LoginActivity.this, "", AUTH_PROGRESS_MSG, true);
            }

            @Override
            protected void onPostExecute(WODLoginResponse wodLoginResponse) {
                try {
                    // With the literal first, a null code goes to the error branch instead of
                    // throwing at this comparison.
                    if ("200".equalsIgnoreCase(wodLoginResponse.getHeader().getCode())) {
                        dialog.dismiss();
                        SharedPreferences.Editor editor = pref.edit();
                        editor.putBoolean("isFromSocialLogin", true);
                        editor.apply();
                        Core.login(pref.getString("USERID", ""), pref.getString("USERNAME", ""), pref.getString("EMAILID", ""));
                        Core.setNameAndEmail(pref.getString("USERNAME", ""), pref.getString("EMAILID", ""));
                        Intent intent = new Intent(LoginActivity.this, GetStartedTutorialActivity.class);
                        intent.putExtra("isFromAboutUsScreen", false);
                        startActivity(intent);
                        finish();
                    } else {
                        dialog.dismiss();
                        Utils.error("Error", wodLoginResponse.getHeader().getMessage(), LoginActivity.this);
                        // Logout has its own try, so a failure here does not also trigger the
                        // outer catch's second error dialog.
                        try {
                            LoginManager.getInstance().logOut();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                } catch (Exception e) {
                    dialog.dismiss();
                    Utils.error("Error", failedAuthenticationMsg, LoginActivity.this);
                }

            }
        }.execute(wodRegistrationRequest);
    }

    /**
     * Asks for an email when Facebook supplied none. OK runs the one-argument validateInput; on a
     * match it stores the email and starts socialRegistration. Cancel only closes the dialog, so
     * no registration happens.
     */
    private void showAddEmailIdAlert(final WODUserDetails wodUserDetails) {
        try {
            LayoutInflater layoutInflater
                    = (LayoutInflater) getBaseContext()
                    .getSystemService(LAYOUT_INFLATER_SERVICE);
            // Inflated with no parent, then set as the Dialog's content; the views below are
            // looked up through the dialog.
            View popupView = layoutInflater.inflate(R.layout.custom_alert_dialog_social_emailid, null);

            final Dialog popupWindow = new Dialog(LoginActivity.this, R.style.AppThemeDialog);

            popupWindow.setContentView(popupView);
            TextView title = (TextView) popupWindow.findViewById(R.id.title_tx);
            final EditText emailEdtx = (EditText) popupWindow.findViewById(R.id.emailid);
            title.setTypeface(robotoCondensedBold);
            emailEdtx.setTypeface(robotoCondensedRegular);
            Button cancelButton = (Button) popupWindow.findViewById(R.id.CancelButton);
            cancelButton.setTypeface(robotoCondensedBold);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    popupWindow.dismiss();
                }
            });
            Button okButton = (Button) popupWindow.findViewById(R.id.okButton);
            okButton.setTypeface(robotoCondensedBold);
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (validateInput(emailEdtx.getText().toString())) {
                        emailID = emailEdtx.getText().toString();
                        socialRegistration(wodUserDetails, emailID);
                    }
                }
            });
            // Only the buttons close it; a touch outside does nothing.
            popupWindow.setCanceledOnTouchOutside(false);
            popupWindow.show();
        } catch (Exception e) {
            // A failure while building the dialog is only logged, so the user sees nothing and
            // stays on the login screen.
            e.printStackTrace();
        }

    }

    /**
     * Email-only overload for the add-email dialog: same pattern as the two-argument version, but
     * no password check and its own message.
     */
    public boolean validateInput(String emailID) {
        String emailPattern = "[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}";
        boolean validateFlag = true;
        if (!emailID.matches(emailPattern)) {
            validateFlag = false;
        }
        if (!validateFlag) {
            Utils.error("Error", "Please enter valid email", LoginActivity.this);
        }
        return validateFlag;
    }

    /**
     * Trims both fields and validates them, then checks connectivity before hiding the keyboard
     * and sending the request. loginRequest reads the fields again, so they must not change in
     * between.
     */
    public void onLoginButton(View view) {

        String emailID = userIdEdtTxt.getText().toString().trim();
        String password = passwordEdtTxt.getText().toString().trim();
        if (!validateInput(emailID, password)) {
            return;
        }
        if (ConnectionUtils.isOnline(this)) {
            // Hide the keyboard if a view has focus
            View focusedView = this.getCurrentFocus();
            if (focusedView != null) {
                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
            }
            // false selects password login rather than fingerprint login.
            loginRequest(false);
        } else {
            Utils.error("Error", NO_CONNECTIVITY_MSG, LoginActivity.this);
        }
    }

    @SuppressLint("StaticFieldLeak")
    private void loginRequest(final boolean authenticateFingerprint) {
        WODLoginRequest wodLoginRequest = new WODLoginRequest();
        if (authenticateFingerprint) {
            // Read from the same key that the success branch below writes, so fingerprint login is
            // only possible after one password login with the box checked.
            wodLoginRequest.setEmail(WODApplication.getSharedPreferences().getString(getResources().getString(R.string.fingerprintEmail), ""));
            wodLoginRequest.setAuthenticate(true);
        } else {
            String emailID = userIdEdtTxt.getText().toString().trim();
            String password = passwordEdtTxt.getText().toString().trim();
            wodLoginRequest.setEmail(emailID.trim());
            wodLoginRequest.setPassword(password.trim());
            if (enableFingerprintCheckBox.isChecked()) {
                wodLoginRequest.setIs_touch_id_enabled(true);
            } else {
                wodLoginRequest.setIs_touch_id_enabled(false);
            }
        }
        // The device id is sent in both modes.
        wodLoginRequest.setDevice_id(ConnectionUtils.getUniqueID(LoginActivity.this));
        new WODAuthenticationTask(pref) {
            ProgressDialog dialog = new ProgressDialog(LoginActivity.this);

            @Override
            protected void onPreExecute() {
                dialog = ProgressDialog.show(LoginActivity.this, "", AUTH_PROGRESS_MSG, true);
            }

            @Override
            protected void onPostExecute(WODLoginResponse wodLoginResponse) {
                try {
                    if ("200".equalsIgnoreCase(wodLoginResponse.getHeader().getCode())) {
                        dialog.dismiss();
                        Core.login(pref.getString("USERID", ""), pref.getString("USERNAME", ""), pref.getString("EMAILID", ""));
                        Core.setNameAndEmail(pref.getString("USERNAME", ""), pref.getString("EMAILID", ""));
                        // All remember-me and fingerprint edits go through one editor and are
                        // committed with the single apply() below.
                        SharedPreferences.Editor prefEdit = WODApplication.getSharedPreferences().edit();
                        if (rememberMeCheckBox.isChecked()) {
                            prefEdit.putBoolean(getResources().getString(R.string.isRemember), true);
                        } else {
                            prefEdit.putBoolean(getResources().getString(R.string.isRemember), false);
                        }
                        if (enableFingerprintCheckBox.isChecked()) {
                            // Stores the server-side EMAILID from `pref`, not the typed text, as
                            // the fingerprint email. checkForFingerprint then shows the
                            // fingerprint button the next time the screen opens.
                            prefEdit.putString(getResources().getString(R.string.fingerprintEmail), pref.getString("EMAILID", ""));
                        } else {
                            prefEdit.remove(getResources().getString(R.string.fingerprintEmail));
                        }

                        prefEdit.apply();
                        if (pref.getBoolean("FIRSTLAUNCH", false)) {
                            Intent intent = new Intent(LoginActivity.this, GetStartedTutorialActivity.class);
                            intent.putExtra("isFromAboutUsScreen", false);
                            startActivity(intent);
                        } else {
                            startActivity(new Intent(LoginActivity.this, MainActivity.class));
                        }
                        finish();
                    } else {
                        // Any non-200 code shows the generic failure text, not the server's
                        // message.
                        dialog.dismiss();
                        Utils.error("Error", failedAuthenticationMsg, LoginActivity.this);
                    }
                } catch (Exception e) {
                    dialog.dismiss();
                    Utils.error("Error", failedAuthenticationMsg, LoginActivity.this);
                }

            }
        }.execute(wodLoginRequest);
    }

    /**
     * Builds the reset dialog with autoDismiss(false), so a bad email keeps it open. Reset is
     * enabled only while the field holds non-blank text. A valid email that is sent while online
     * closes the dialog and starts the reset task.
     */
    private void showForgotPasswordAlert() {
        MaterialDialog confirmAlertDialog = new MaterialDialog.Builder(this)
                .title("Reset Password")
                .theme(Theme.LIGHT)
                .customView(R.layout.custom_forgot_password_dialog, true)
                .positiveText("Reset")
                .canceledOnTouchOutside(false)
                .autoDismiss(false)
                .negativeText("Cancel")
                .positiveColor(Color.parseColor("#027AFF"))
                .negativeColor(Color.parseColor("#027AFF"))
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        InputMethodManager inputManager = (InputMethodManager)
                                getSystemService(Context.INPUT_METHOD_SERVICE);
                        // The keyboard was opened for emailEdt, so it is closed with that field's
                        // window token before dismissing.
                        inputManager.hideSoftInputFromWindow(emailEdt.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        dialog.dismiss();

                    }
                })
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @SuppressLint("StaticFieldLeak")
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        String EMAIL_PATTERN = "[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}";
                        String emailID = emailEdt.getText().toString().trim();
                        // Same full-match pattern as validateInput; on a mismatch the dialog stays
                        // open for another try.
                        if (!emailID.matches(EMAIL_PATTERN)) {
                            Utils.error("Error", "Please enter valid email address", LoginActivity.this);
                        } else {
                            if (ConnectionUtils.isOnline(LoginActivity.this)) {
                                dialog.dismiss();
                                // Reopens the same prefs file into `pref` before handing it to the
                                // task.
                                pref = getSharedPreferences(PREFS_FILE, MODE_PRIVATE);
                                WODForgotPasswordRequest wodForgotPasswordRequest = new WODForgotPasswordRequest();
                                wodForgotPasswordRequest.setEmail(emailID);
                                new WODForgotPasswordTask(pref) {
                                    // This field hides the MaterialDialog parameter `dialog`, so
                                    // inside the task `dialog` means the progress spinner.
                                    ProgressDialog dialog = new ProgressDialog(LoginActivity.this);

                                    @Override
                                    protected void onPreExecute() {
                                        dialog = ProgressDialog.show(LoginActivity.this, "", "Resetting password.", true);
                                    }

                                    @Override
                                    protected void onPostExecute(WODForgotPasswordResponse wodForgotPasswordResponse) {
                                        try {
                                            // Three outcomes: a 200 shows the server message as a
                                            // toast, any other code shows the server message in an
                                            // error, and a null response shows the generic
                                            // reset-failure text.
                                            if (wodForgotPasswordResponse != null && "200".equalsIgnoreCase(wodForgotPasswordResponse.getHeader().getCode())) {
                                                InputMethodManager inputManager = (InputMethodManager)
                                                        getSystemService(Context.INPUT_METHOD_SERVICE);
                                                inputManager.hideSoftInputFromWindow(emailEdt.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                                                dialog.dismiss();
                                                // Uses the application context, since the reset
                                                // dialog has already been dismissed.
                                                Toast.makeText(getApplicationContext(), wodForgotPasswordResponse.getHeader().getMessage(), Toast.LENGTH_LONG).show();
                                            } else if (wodForgotPasswordResponse != null && !"200".equalsIgnoreCase(wodForgotPasswordResponse.getHeader().getCode())) {
                                                dialog.dismiss();
                                                Utils.error("Error", wodForgotPasswordResponse.getHeader().getMessage(), LoginActivity.this);
                                            } else {
                                                dialog.dismiss();
                                                Utils.error("Error", failedResetPasswordMsg, LoginActivity.this);
                                            }
                                        } catch (Exception e) {
                                            dialog.dismiss();
                                            Utils.error("Error", failedResetPasswordMsg, LoginActivity.this);
                                        }

                                    }
                                }.execute(wodForgotPasswordRequest);
                            } else
                                Utils.error("Error", NO_CONNECTIVITY_MSG, LoginActivity.this);
                        }
                    }
                }).build();
        // Taken after build() so the TextWatcher below can toggle the Reset button.
        final View positiveAction = confirmAlertDialog.getActionButton(DialogAction.POSITIVE);
        // Assigned after build() but before show(); the button callbacks read it only on click, so
        // it is set by then.
        emailEdt = (EditText) confirmAlertDialog.getCustomView().findViewById(R.id.emailEdtTxt);
        emailEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // For example, "  " trims to length 0 and keeps Reset disabled, while "a" enables
                // it; the full format is checked only on click.
                if (s.toString().trim().length() > 0) positiveAction.setEnabled(true);
                else positiveAction.setEnabled(false);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        emailEdt.setTypeface(robotoCondensedRegular);
        confirmAlertDialog.show();
        // The field starts empty, so Reset starts disabled until the TextWatcher sees text.
        positiveAction.setEnabled(false); // disabled by default
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private void checkForFingerprint() {
        if (!WODApplication.getSharedPreferences().getString(getResources().getString(R.string.fingerprintEmail), "").equalsIgnoreCase("")) {
            loginWithFingerprintBtn.setVisibility(View.VISIBLE);
            enableFingerprintCheckBox.setVisibility(View.VISIBLE);
            try {
                mKeyStore = KeyStore.getInstance("AndroidKeyStore");
            } catch (KeyStoreException e) {
                throw new RuntimeException("Failed to get an instance of KeyStore", e);
            }
            try {
                mKeyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
            } catch (NoSuchAlgorithmException | NoSuchProviderException e) {
                throw new RuntimeException("Failed to get an instance of KeyGenerator", e);
            }
            Cipher defaultCipher;
            try {
                // Block mode and padding must match those set on the key in createKey, or
                // cipher.init fails later.
                defaultCipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/"
                        + KeyProperties.BLOCK_MODE_CBC + "/"
                        + KeyProperties.ENCRYPTION_PADDING_PKCS7);
            } catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
                throw new RuntimeException("Failed to get an instance of Cipher", e);
            }
            mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

// Set up the login with fingerprint
            createKey(DEFAULT_KEY_NAME, true);
            // The listener keeps this cipher and alias and initializes the cipher on each click.
            loginWithFingerprintBtn.setOnClickListener(
                    new FingerprintLoginClickListener(defaultCipher, DEFAULT_KEY_NAME));
        } else {
            KeyguardManager keyguardManager = getSystemService(KeyguardManager.class);
            FingerprintManager fingerprintManager = getSystemService(FingerprintManager.class);

            // Checks run in order; a null manager skips its check and falls through to the next
            // one.
            if (fingerprintManager != null && !fingerprintManager.isHardwareDetected()) {
                loginWithFingerprintBtn.setVisibility(View.GONE);
                enableFingerprintCheckBox.setVisibility(View.GONE);
            } else if (fingerprintManager != null && !fingerprintManager.hasEnrolledFingerprints()) {
                loginWithFingerprintBtn.setVisibility(View.GONE);
                enableFingerprintCheckBox.setVisibility(View.GONE);
            } else if (keyguardManager != null && !keyguardManager.isKeyguardSecure()) {
                loginWithFingerprintBtn.setVisibility(View.GONE);
                enableFingerprintCheckBox.setVisibility(View.GONE);
            } else {
                // Every check passed: the checkbox appears so the user can opt in at the next
                // password login, but the button stays hidden until a fingerprint email is saved.
                loginWithFingerprintBtn.setVisibility(View.GONE);
                enableFingerprintCheckBox.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Click handler that holds the cipher and key alias between checkForFingerprint and the click.
     */
    private class FingerprintLoginClickListener implements View.OnClickListener {

        Cipher mCipher;
        String mKeyName;

        FingerprintLoginClickListener(Cipher cipher, String keyName) {
            mCipher = cipher;
            mKeyName = keyName;
        }

        @RequiresApi(api = Build.VERSION_CODES.M)
        @Override
        public void onClick(View view) {
            // If initCipher returns false, for example because the key was invalidated, the click
            // does nothing.
            if (initCipher(mCipher, mKeyName)) {

                KeyguardManager keyguardManager = getSystemService(KeyguardManager.class);
                FingerprintManager fingerprintManager = getSystemService(FingerprintManager.class);

                // Enrollment and lock screen state are checked again at click time, since either
                // may have changed after setup.
                if (fingerprintManager != null && !fingerprintManager.hasEnrolledFingerprints()) {
                    Utils.error("", "Go to 'Settings -> Security -> Fingerprint' and register at least one fingerprint", LoginActivity.this);
                } else if (keyguardManager != null && !keyguardManager.isKeyguardSecure()) {
                    Utils.error("", "Lock screen security not enabled in Settings", LoginActivity.this);
                } else {
                    // The crypto object is authenticated by use of the fingerprint.
                    FingerprintAuthenticationDialogFragment fragment
                            = new FingerprintAuthenticationDialogFragment();
                    // The fragment gets the cipher that initCipher just set to encrypt mode, tied
                    // to the key that requires user authentication.
                    fragment.setCryptoObject(new FingerprintManager.CryptoObject(mCipher));
                    // Defaults to true. When false, setStage is not called and the fragment keeps
                    // its own starting stage.
                    boolean useFingerprintPreference = mSharedPreferences
                            .getBoolean(getString(R.string.use_fingerprint_to_authenticate_key),
                                    true);
                    if (useFingerprintPreference) {
                        fragment.setStage(
                                FingerprintAuthenticationDialogFragment.Stage.FINGERPRINT);
                    }

                    fragment.show(getFragmentManager(), DIALOG_FRAGMENT_TAG);
                }
            }
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private boolean initCipher(Cipher cipher, String keyName) {
        try {
            mKeyStore.load(null);
            SecretKey key = (SecretKey) mKeyStore.getKey(keyName, null);
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return true;
        } catch (Exception e) {
            // Checked before the list below because KeyPermanentlyInvalidatedException is a
            // subclass of InvalidKeyException and would otherwise be rethrown. On API 24+ this is
            // the error seen after a new fingerprint is enrolled, since createKey asks for that
            // invalidation.
            if (e instanceof KeyPermanentlyInvalidatedException) {
                return false;
            }
            if (e instanceof KeyStoreException |
                    e instanceof CertificateException |
                    e instanceof UnrecoverableKeyException |
                    e instanceof IOException |
                    e instanceof NoSuchAlgorithmException |
                    e instanceof InvalidKeyException) {
                throw new RuntimeException("Failed to init Cipher", e);
            }
            return false;
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    public void onAuthenticatedSuccess() {
        // true makes loginRequest send the stored fingerprint email instead of the typed
        // credentials.
        loginRequest(true);
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    public void createKey(String keyName, boolean invalidatedByBiometricEnrollment) {
        // Generates an AES key in the Android KeyStore that can only be used after
        // the user has authenticated.
        try {
            mKeyStore.load(null);
            // Set the alias of the entry in Android KeyStore where the key will appear
            // and the constrains (purposes) in the constructor of the Builder

            KeyGenParameterSpec.Builder builder = new KeyGenParameterSpec.Builder(keyName,
                    KeyProperties.PURPOSE_ENCRYPT |
                            KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    .setUserAuthenticationRequired(true)
                    .setEncryptionPaddings(
                            KeyProperties.ENCRYPTION_PADDING_PKCS7);

            // KeyGenParameterSpec.Builder#setInvalidatedByBiometricEnrollment is only
            // available on API level 24 and above.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // With true, as passed from checkForFingerprint, enrolling a new fingerprint
                // invalidates the key, and initCipher then returns false.
                builder.setInvalidatedByBiometricEnrollment(invalidatedByBiometricEnrollment);
            }
            // generateKey stores the key in AndroidKeyStore under keyName, where initCipher finds
            // it.
            mKeyGenerator.init(builder.build());
            mKeyGenerator.generateKey();
        } catch (NoSuchAlgorithmException |
                InvalidAlgorithmParameterException
                | CertificateException | IOException exc) {
            // Setup failures are rethrown unchecked, which ends the onCreate call that triggered
            // them.
            throw new RuntimeException(exc);
        }
    }
}
