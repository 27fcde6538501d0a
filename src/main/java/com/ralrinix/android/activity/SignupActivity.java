/*
 * Builds a full-screen sign-up form and turns a tap on the sign-up button into a background
 * registration request. When the launching intent carries a social user id, the form is prefilled
 * with email, names and gender. onSignUpButton runs validateInput, then checks connectivity, then
 * checks the terms box, and only then calls signUpRequest. signUpRequest packs the form into a
 * WODRegistrationRequest and runs WODUserRegistrationTask with the shared preferences. On a "200"
 * reply the activity reads USERID, USERNAME and EMAILID back from those preferences for Core.
 * Cancel and back both open LoginActivity and finish this screen.
 */
package com.ralrinix.android.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ralrinix.android.R;
import com.ralrinix.android.WODApplication;
import com.ralrinix.android.activity.tasks.WODUserRegistrationTask;
import com.ralrinix.android.model.Request.WODRegistrationRequest;
import com.ralrinix.android.model.Response.WODLoginResponse;
import com.ralrinix.android.model.WODRegistration;
import com.ralrinix.android.model.WODUserDetails;
import com.ralrinix.android.utils.ConnectionUtils;
import com.ralrinix.android.utils.Utils;
import com.ralrinix.android.utils.WODServiceUtils;
import com.helpshift.Core;

public class SignupActivity extends AppCompatActivity {
    private static final String PREFS_FILE = "WODGlobalPrefs";
    SharedPreferences pref;
    private String AUTH_PROGRESS_MSG = "Registering.";
    private String registrationFailedMsg = "Registration failed";
    private static final String NO_CONNECTIVITY_MSG = "Please check your WiFi / Mobile Data connection. You are offline";
    private EditText edTxt_emailId, edTxt_password, edTxt_password_retype, edTxt_firstName, edTxt_lastName;
    private RadioGroup radioSexGroup;
    private CheckBox termsAndConditionsCheckBox;
    TextView termsAndConditionsTxt1, genderInfoTxt;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_signup);

        // The details extra is only dereferenced when socialUserId is non-null, so a caller
        // passing a social id must also pass wodUserDetails or the prefill below throws.
        WODUserDetails wodUserDetails = (WODUserDetails) getIntent().getSerializableExtra("wodUserDetails");
        String socialUserId = getIntent().getStringExtra("socialUserId");
        pref = getSharedPreferences(PREFS_FILE, MODE_PRIVATE);

        edTxt_emailId = (EditText) findViewById(R.id.edTxt_emailId);
        edTxt_password = (EditText) findViewById(R.id.edTxt_password);
        edTxt_password_retype = (EditText) findViewById(R.id.edTxt_password_retype);
        edTxt_firstName = (EditText) findViewById(R.id.edTxt_firstName);
        edTxt_lastName = (EditText) findViewById(R.id.edTxt_lastName);
        termsAndConditionsTxt1 = (TextView) findViewById(R.id.termsAndConditionsTxt1);
        genderInfoTxt = (TextView) findViewById(R.id.genderInfoTxt);
        termsAndConditionsCheckBox = (CheckBox) findViewById(R.id.termsAndConditionsCheckBox);

        Button button_signup = (Button) findViewById(R.id.signUpBtn);
        Button button_cancel = (Button) findViewById(R.id.cancelBtn);

        // typefaces
        Typeface robotoCondensedRegular = Typeface.createFromAsset(getResources().getAssets(),
                "RobotoCondensed-Regular.ttf");
        Typeface robotoCondensedBold = Typeface.createFromAsset(getResources().getAssets(),
                "RobotoCondensed-Bold.ttf");

        genderInfoTxt.setTypeface(robotoCondensedBold);
        edTxt_emailId.setTypeface(robotoCondensedRegular);
        edTxt_password.setTypeface(robotoCondensedRegular);
        edTxt_password_retype.setTypeface(robotoCondensedRegular);
        edTxt_firstName.setTypeface(robotoCondensedRegular);
        edTxt_lastName.setTypeface(robotoCondensedRegular);
        button_signup.setTypeface(robotoCondensedBold);
        button_cancel.setTypeface(robotoCondensedBold);

        radioSexGroup = (RadioGroup) findViewById(R.id.userGenderRadioGroup);
        ToggleableRadioButton radioMaleButton = (ToggleableRadioButton) findViewById(R.id.maleRadioButton);
        ToggleableRadioButton radioFemaleButton = (ToggleableRadioButton) findViewById(R.id.femaleRadioButton);
        radioMaleButton.setTypeface(robotoCondensedRegular);
        radioFemaleButton.setTypeface(robotoCondensedRegular);
        termsAndConditionsTxt1.setTypeface(robotoCondensedRegular);

        // Both links hang off the service base URL. Html.fromHtml turns the anchors into spans,
        // and the LinkMovementMethod set next makes them respond to taps; without it they render
        // but do nothing.
        String TermsAndConditionsUrl = WODServiceUtils.getBaseUrl() + "terms-conditions";
        String PrivacyPolicyUrl = WODServiceUtils.getBaseUrl() + "privacy-policy";
        String TermsAndConditions = "I agree to the <u><b><a href=\"" + TermsAndConditionsUrl + "\">Terms</a></b></u>"
                + " and <u><b><a href=\"" + PrivacyPolicyUrl + "\">Privacy Policy</a></b></u>";
        termsAndConditionsTxt1.setText(Html.fromHtml(TermsAndConditions));
        termsAndConditionsTxt1.setMovementMethod(LinkMovementMethod.getInstance());

        if (socialUserId != null) {
            edTxt_emailId.setText(wodUserDetails.getEmail());
            edTxt_firstName.setText(wodUserDetails.getFirst_name());
            edTxt_lastName.setText(wodUserDetails.getLast_name());
            // Gender must be non-null whenever a social id is given. Any value other than male or
            // female, in any case, leaves both buttons unchecked.
            if (wodUserDetails.getGender().equalsIgnoreCase("male")) {
                radioSexGroup.check(R.id.maleRadioButton);
            } else if (wodUserDetails.getGender().equalsIgnoreCase("female")) {
                radioSexGroup.check(R.id.femaleRadioButton);
            }
        }
    }

    /**
     * Checks run in a fixed order and stop at the first failure, showing exactly one error dialog.
     * The method returns true only when all four pass. Last name is never checked.
     */
    public boolean validateInput(String email, String passWord, String repassWord, String firstName) {
        boolean status = false;
        final String emailPattern = "[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}";
        // Needs eight or more characters drawn only from letters, digits, underscore, dot, comma
        // and hyphen. "abc12345" passes, "abc123" fails on length, and "abc 12345" fails on the
        // space.
        final String PASSWORD_PATTERN = "^[A-Za-z0-9_.,\\-]{8,}$";
        if (!email.matches(emailPattern)) {
            Utils.error("Error", "Please enter valid email", this);
        } else if (!passWord.matches(PASSWORD_PATTERN)) {
            Utils.error("Error", WODApplication.getContext().getString(R.string.new_password_alert_msg), this);
        } else if (!passWord.equals(repassWord)) {
            Utils.error("Error", "Password and Retype password should be the same", this);
        } else if (firstName.length() == 0) {
            Utils.error("Error", "Please enter first name", this);
        } else {
            status = true;
        }

        return status;
    }

    /**
     * Input is validated before connectivity, so an offline user still sees field errors first.
     * The terms box is checked last.
     */
    public void onSignUpButton(View v) {
        if (validateInput(edTxt_emailId.getText().toString(), edTxt_password.getText().toString(),
                edTxt_password_retype.getText().toString(), edTxt_firstName.getText().toString())) {
            if (ConnectionUtils.isOnline(this)) {
                if (termsAndConditionsCheckBox.isChecked()) {
                    signUpRequest();
                } else {
                    Utils.error("Error", "Please agree to the Terms & Conditions.", this);
                }
            } else {
                Utils.error("Error", NO_CONNECTIVITY_MSG, this);
            }
        }
    }

    @SuppressLint("StaticFieldLeak")
    private void signUpRequest() {
        String gender = "";
        // When nothing is selected this yields View.NO_ID and findViewById returns null. The NO_ID
        // test below comes before any use of the button, so that order must stay.
        int selectedId = radioSexGroup.getCheckedRadioButtonId();
        ToggleableRadioButton radioSexButton = (ToggleableRadioButton) findViewById(selectedId);

        WODRegistrationRequest wodRegistrationRequest = new WODRegistrationRequest();
        WODRegistration wodRegistration = new WODRegistration();
        wodRegistration.setFirst_name(edTxt_firstName.getText().toString());
        wodRegistration.setEmail(edTxt_emailId.getText().toString());
        wodRegistration.setLast_name(edTxt_lastName.getText().toString());
        wodRegistration.setPassword(edTxt_password.getText().toString());
        // Phone number is always sent empty, and the registration type is fixed to "register".
        wodRegistration.setPhone_number("");
        wodRegistration.setRegistrationType("register");
        // With no selection gender becomes a single space. Gender is matched on the button's
        // visible label, so a label other than Male or Female sends an empty string.
        if (selectedId == View.NO_ID) {
            gender = " ";
        } else if (radioSexButton.getText().toString().equalsIgnoreCase("Male")) {
            gender = "M";
        } else if (radioSexButton.getText().toString().equalsIgnoreCase("Female")) {
            gender = "F";
        }
        wodRegistration.setGender(gender);
        wodRegistration.setDevice_id(ConnectionUtils.getUniqueID(this));

        wodRegistrationRequest.setUser(wodRegistration);

        new WODUserRegistrationTask(pref) {
            // This placeholder is replaced in onPreExecute by the dialog that ProgressDialog.show
            // returns, so every dismiss below closes the visible dialog.
            ProgressDialog dialog = new ProgressDialog(SignupActivity.this);

            protected void onPreExecute() {
                dialog = ProgressDialog.show(SignupActivity.this, "", AUTH_PROGRESS_MSG, true);
            }

            protected void onPostExecute(WODLoginResponse response) {
                try {
                    // The code is compared as text. A null response or header throws here, and the
                    // catch then shows the generic registration-failed message.
                    if ("200".equalsIgnoreCase(response.getHeader().getCode())) {
                        dialog.dismiss();
                        // Values come from the same preferences handed to the task, and each falls
                        // back to an empty string when its key is absent.
                        Core.login(pref.getString("USERID", ""), pref.getString("USERNAME", ""),
                                pref.getString("EMAILID", ""));
                        Core.setNameAndEmail(pref.getString("USERNAME", ""), pref.getString("EMAILID", ""));
                        Log.i("LoginActivity", "response::"
                                + response.getData().getUser().getFirst_name() + "::"
                                + response.getData().getUser().getLast_name());
                        // Success always leads to the tutorial. finish removes sign-up from the
                        // back stack.
                        Intent intent = new Intent(SignupActivity.this, GetStartedTutorialActivity.class);
                        intent.putExtra("isFromAboutUsScreen", false);
                        startActivity(intent);
                        finish();

                    } else {
                        dialog.dismiss();
                        // A non-200 reply shows the server's own header message.
                        Utils.error("Error", response.getHeader().getMessage(), SignupActivity.this);
                    }
                } catch (Exception e) {
                    dialog.dismiss();
                    Utils.error("Error", registrationFailedMsg, SignupActivity.this);
                }
            }
        }.execute(wodRegistrationRequest);
    }

    public void onCancelButton(View v) {
        onBackPressed();
    }

    /**
     * Back opens LoginActivity explicitly instead of popping the stack, so it lands on login
     * whatever screen launched sign-up.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(SignupActivity.this, LoginActivity.class);
        startActivity(intent);
        finish();
    }

}
