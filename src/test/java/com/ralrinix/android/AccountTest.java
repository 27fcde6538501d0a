/*
 * Tests the account flows end to end: real screens are opened and followed through Host, and
 * accounts are made on the server through register. Each test makes fresh accounts with newEmail
 * or a nanoTime-based social id, so earlier runs don't change what the server answers. The stored
 * preferences from prefs() carry state from one screen to the next within a test, as with the
 * remembered email, the fingerprint email and FIRSTLAUNCH.
 */
package com.ralrinix.android;

import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.fasterxml.jackson.databind.JsonNode;
import com.ralrinix.android.activity.GetStartedTutorialActivity;
import com.ralrinix.android.activity.LoginActivity;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ralrinix.android.activity.MainActivity;
import com.ralrinix.android.activity.SignupActivity;
import com.ralrinix.android.activity.tasks.WODAddLocationTask;
import com.ralrinix.android.activity.tasks.WODSocialAuthenticationTask;
import com.ralrinix.android.model.Request.WODLocationRequest;
import com.ralrinix.android.model.Response.WODLocationResponse;
import com.ralrinix.android.model.Response.WODLoginResponse;
import com.ralrinix.android.model.WODRegistration;
import com.ralrinix.android.model.WODUserDetails;
import com.ralrinix.android.utils.FingerprintAuthenticationDialogFragment;
import com.ralrinix.android.utils.WODServiceUtils;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;

import stubs.host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The account jobs of the login and sign-up screens: sign-up, remember me, forgotten password,
 * fingerprint and Facebook login.
 */
public class AccountTest extends AppTest {

    /** A password that the app's own password rule accepts. */
    static final String RULE_PASSWORD = "Secret_123";

    static JsonNode register(String email, String password, String socialId) throws Exception {
        String body = "{\"user\":{\"first_name\":\"Fay\",\"last_name\":\"Tester\",\"email\":\"" + email + "\","
                + (socialId == null ? "\"password\":\"" + password + "\"" : "\"social_id\":\"" + socialId + "\"")
                + ",\"gender\":\"F\",\"device_id\":\"test\"}}";
        return call("POST", socialId == null ? "service/user/register" : "service/user/social_register", null, body)
                .get("data");
    }

    /**
     * The cast assumes the sign-up button starts SignupActivity; anything else fails here with a
     * ClassCastException.
     */
    private static SignupActivity openSignup() {
        LoginActivity login = Host.open(LoginActivity.class);
        tap(login, R.id.signUpBtn);
        return (SignupActivity) Host.follow(login);
    }

    /**
     * Both boxes are set to the given values, not just ticked, so a state left by an earlier login
     * doesn't carry over. The login screen is returned so the caller can follow where it went.
     */
    private static LoginActivity logIn(String email, String password, boolean remember, boolean fingerprint) {
        LoginActivity login = Host.open(LoginActivity.class);
        type(login, R.id.txt_username, email);
        type(login, R.id.txt_password, password);
        ((android.widget.CheckBox) login.findViewById(R.id.rememberMeCheckBox)).setChecked(remember);
        ((android.widget.CheckBox) login.findViewById(R.id.enableFingerprintCheckBox)).setChecked(fingerprint);
        tap(login, R.id.loginBtn);
        return login;
    }

    /**
     * An empty email makes a Facebook user with no email, the case where the app asks for one. The
     * image URL uses the stub.port system property, 8080 when unset.
     */
    private static WODUserDetails facebookUser(String socialId, String email) {
        WODUserDetails details = new WODUserDetails();
        details.setSocial_user_id(socialId);
        details.setFirst_name("Finn");
        details.setLast_name("Book");
        details.setEmail(email);
        details.setGender("");
        details.setImage_url("http://localhost:" + Integer.getInteger("stub.port", 8080) + "/images/default.png");
        return details;
    }

    /**
     * Each row makes one more field valid than the row before, so the dialog should name the next
     * field in check order: email, password rule, retyped password, first name.
     */
    @Test
    public void signUpChecksEachFieldInOrderThenRegistersAndOpensTutorial() {
        SignupActivity signup = openSignup();
        String email = newEmail("signup");
        // Columns are email, password, retyped password, first name and the message expected.
        String[][] steps = {
                {"not-an-email", "", "", "", "Please enter valid email"},
                {email, "short", "", "", signup.getString(R.string.new_password_alert_msg)},
                {email, RULE_PASSWORD, "Other_123", "", "Password and Retype password should be the same"},
                {email, RULE_PASSWORD, RULE_PASSWORD, "", "Please enter first name"},
        };
        for (String[] step : steps) {
            type(signup, R.id.edTxt_emailId, step[0]);
            type(signup, R.id.edTxt_password, step[1]);
            type(signup, R.id.edTxt_password_retype, step[2]);
            type(signup, R.id.edTxt_firstName, step[3]);
            tap(signup, R.id.signUpBtn);
            assertEquals(step[4], dialogMessage());
        }
        // With valid fields, being offline is told before the unticked terms box.
        type(signup, R.id.edTxt_firstName, "Gil");
        // The current network is saved and put back after the offline check; with no active
        // network, ConnectionUtils.isOnline returns false.
        ConnectivityManager connectivity = (ConnectivityManager) signup.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        tap(signup, R.id.signUpBtn);
        assertEquals("Please check your WiFi / Mobile Data connection. You are offline", dialogMessage());
        shadowOf(connectivity).setActiveNetworkInfo(network);
        tap(signup, R.id.signUpBtn);
        assertEquals("Please agree to the Terms & Conditions.", dialogMessage());

        // A second tap on a gender button leaves the choice blank again.
        RadioGroup gender = signup.findViewById(R.id.userGenderRadioGroup);
        tap(signup, R.id.femaleRadioButton);
        assertEquals(R.id.femaleRadioButton, gender.getCheckedRadioButtonId());
        tap(signup, R.id.femaleRadioButton);
        assertEquals(-1, gender.getCheckedRadioButtonId());
        // Ends on male, so the sign-up goes out with a gender chosen.
        tap(signup, R.id.maleRadioButton);

        tap(signup, R.id.termsAndConditionsCheckBox);
        tap(signup, R.id.signUpBtn);
        // A successful sign-up starts the tutorial, finishes the sign-up screen and stores the
        // email under EMAILID.
        assertTrue(Host.follow(signup) instanceof GetStartedTutorialActivity);
        assertTrue(signup.isFinishing());
        assertEquals(email, prefs().getString("EMAILID", ""));
    }

    @Test
    public void signUpWithRegisteredEmailShowsServerMessageAndCancelOrBackReturnToLogin() throws Exception {
        String email = newEmail("taken");
        // The email is registered first, so the sign-up below is refused by the server, not by the
        // form checks.
        register(email, RULE_PASSWORD, null);
        SignupActivity signup = openSignup();
        type(signup, R.id.edTxt_emailId, email);
        type(signup, R.id.edTxt_password, RULE_PASSWORD);
        type(signup, R.id.edTxt_password_retype, RULE_PASSWORD);
        type(signup, R.id.edTxt_firstName, "Hal");
        tap(signup, R.id.termsAndConditionsCheckBox);
        tap(signup, R.id.signUpBtn);
        assertEquals("An account with the email " + email + " already exists", dialogMessage());

        tap(signup, R.id.cancelBtn);
        assertTrue(Host.follow(signup) instanceof LoginActivity);
        // A fresh sign-up screen is opened to check that back also returns to login.
        signup = openSignup();
        signup.onBackPressed();
        assertTrue(Host.follow(signup) instanceof LoginActivity);
    }

    @Test
    public void termsAndPrivacyLinksOpenTheServersPages() throws Exception {
        SignupActivity signup = openSignup();
        TextView links = signup.findViewById(R.id.termsAndConditionsTxt1);
        // The spans are expected in text order, terms first and then privacy.
        URLSpan[] spans = ((Spanned) links.getText()).getSpans(0, links.getText().length(), URLSpan.class);
        String[] pages = {"terms-conditions", "privacy-policy"};
        assertEquals(pages.length, spans.length);
        for (int i = 0; i < pages.length; i++) {
            spans[i].onClick(links);
            Intent opened = shadowOf(Host.app()).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, opened.getAction());
            assertEquals(WODServiceUtils.getBaseUrl() + pages[i], opened.getDataString());
            // Fetching the page checks that the server really serves it, not only that the link
            // points at the right URL.
            HttpURLConnection page = (HttpURLConnection) new URL(opened.getDataString()).openConnection();
            assertEquals(200, page.getResponseCode());
        }
    }

    @Test
    public void rememberMeKeepsTheEmailForTheNextVisit() throws Exception {
        String email = newEmail("remember");
        register(email, RULE_PASSWORD, null);
        // The first login of a fresh account goes to the tutorial.
        assertTrue(Host.follow(logIn(email, RULE_PASSWORD, true, false)) instanceof GetStartedTutorialActivity);
        LoginActivity login = Host.open(LoginActivity.class);
        assertEquals(email, text(login, R.id.txt_username));

        // Logging in again with remember unticked clears the remembered email.
        Host.follow(logIn(email, RULE_PASSWORD, false, false));
        assertEquals("", text(Host.open(LoginActivity.class), R.id.txt_username));
    }

    @Test
    public void forgotPasswordChecksTheEmailAndAnswersRegisteredAndUnknownApart() throws Exception {
        String email = newEmail("forgot");
        register(email, RULE_PASSWORD, null);
        LoginActivity login = Host.open(LoginActivity.class);
        // A malformed entry, a registered email and an unregistered one, each in a new
        // forgot-password dialog.
        String[] entries = {"nobody", email, newEmail("unknown")};
        for (String entry : entries) {
            tap(login, R.id.forgotPasswordTxt);
            MaterialDialog dialog = latestDialog();
            ((EditText) dialog.getCustomView().findViewById(R.id.emailEdtTxt)).setText(entry);
            press(DialogAction.POSITIVE);
            if (entry.equals(email)) {
                // Only a registered email closes the dialog, with a toast.
                assertFalse(dialog.isShowing());
                assertEquals("Password reset instructions have been sent to " + email, ShadowToast.getTextOfLatestToast());
            } else if (entry.equals("nobody")) {
                assertTrue(dialog.isShowing());
                assertEquals("Please enter valid email address", dialogMessage());
                dialog.dismiss();
            } else {
                // The server's message is shown for an email it doesn't know.
                assertEquals("No account is registered with " + entry, dialogMessage());
            }
        }
    }

    @Test
    public void fingerprintLoginWorksOnlyForAnAccountThatEnabledIt() throws Exception {
        // The device is made to report fingerprint hardware, one enrolled fingerprint and a secure
        // lock screen.
        ShadowFingerprintManager fingerprints = Shadow.extract(Host.app().getSystemService(FingerprintManager.class));
        fingerprints.setIsHardwareDetected(true);
        fingerprints.setDefaultFingerprints(1);
        shadowOf(Host.app().getSystemService(KeyguardManager.class)).setIsKeyguardSecure(true);
        String email = newEmail("finger");
        register(email, RULE_PASSWORD, null);

        LoginActivity login = logIn(email, RULE_PASSWORD, false, true);
        assertTrue(Host.follow(login) instanceof GetStartedTutorialActivity);
        // A login with the fingerprint box ticked stores the account's email under the
        // fingerprintEmail key.
        assertEquals(email, prefs().getString(login.getString(R.string.fingerprintEmail), ""));

        // With FIRSTLAUNCH false, the fingerprint login below lands in MainActivity rather than
        // the tutorial.
        prefs().edit().putBoolean("FIRSTLAUNCH", false).commit();
        login = Host.open(LoginActivity.class);
        tap(login, R.id.loginWithFingerprintBtn);
        // The dialog is looked up by the tag "myFragment".
        assertTrue(login.getFragmentManager().findFragmentByTag("myFragment")
                instanceof FingerprintAuthenticationDialogFragment);
        // The shadow drives the dialog's success callback; settle lets the login work that follows
        // finish.
        fingerprints.authenticationSucceeds();
        Host.settle();
        assertTrue(Host.follow(login) instanceof MainActivity);

        // An account that never enabled it at a login is refused by the server.
        String other = newEmail("nofinger");
        register(other, RULE_PASSWORD, null);
        // The stored fingerprint email now names an account that never enabled fingerprint;
        // onAuthenticatedSuccess is called directly, without the dialog.
        prefs().edit().putString(login.getString(R.string.fingerprintEmail), other).commit();
        login = Host.open(LoginActivity.class);
        login.onAuthenticatedSuccess();
        Host.settle();
        assertEquals("Failed to authenticate", dialogMessage());
        // Following the login screen gives back the same screen, so no other screen was started.
        assertTrue(Host.follow(login) == login);
    }

    @Test
    public void facebookKnownIdLogsInAndUnknownIdRegistersAskingForMissingEmail() throws Exception {
        // Three cases: a known social id logs in, an unknown id with an email registers, and an
        // unknown id without one asks for the email.
        String known = "fb" + System.nanoTime();
        register(newEmail("fbknown"), null, known);
        LoginActivity login = Host.open(LoginActivity.class);
        login.SocialLogin(facebookUser(known, ""));
        Host.settle();
        assertTrue(Host.follow(login) instanceof GetStartedTutorialActivity);
        assertTrue(prefs().getBoolean("isFromSocialLogin", false));

        String withEmail = newEmail("fbnew");
        login = Host.open(LoginActivity.class);
        login.SocialLogin(facebookUser("fb" + System.nanoTime(), withEmail));
        Host.settle();
        assertTrue(Host.follow(login) instanceof GetStartedTutorialActivity);
        assertEquals(withEmail, prefs().getString("EMAILID", ""));

        String asked = newEmail("fbasked");
        login = Host.open(LoginActivity.class);
        login.SocialLogin(facebookUser("fb" + System.nanoTime(), ""));
        Host.settle();
        // The app's own dialog asking for the missing email.
        Dialog emailDialog = ShadowDialog.getLatestDialog();
        ((EditText) emailDialog.findViewById(R.id.emailid)).setText("no-email");
        tap(emailDialog.findViewById(R.id.okButton));
        assertEquals("Please enter valid email", dialogMessage());
        ((EditText) emailDialog.findViewById(R.id.emailid)).setText(asked);
        tap(emailDialog.findViewById(R.id.okButton));
        assertTrue(Host.follow(login) instanceof GetStartedTutorialActivity);
        assertEquals(asked, prefs().getString("EMAILID", ""));
    }

    @Test
    public void socialAuthenticationAndAddLocationTasksWorkAgainstTheServer() throws Exception {
        String socialId = "fb" + System.nanoTime();
        register(newEmail("fbtask"), null, socialId);
        // The tasks are run directly, without any screen; get() after settle returns each task's
        // result.
        WODSocialAuthenticationTask authentication = new WODSocialAuthenticationTask(prefs());
        authentication.execute(socialId);
        Host.settle();
        WODLoginResponse login = authentication.get();
        assertEquals("200", login.getHeader().getCode());
        assertEquals(login.getData().getToken(), prefs().getString("TOKEN", ""));

        // The request's user names no location, so the server adds the WLOCATION header's.
        WODLocationRequest request = new WODLocationRequest();
        request.setUser(new WODRegistration());
        WODAddLocationTask task = new WODAddLocationTask(prefs()) {
        };
        prefs().edit().putString("LOCATIONS", "[{}]").commit(); // as a login leaves it
        // The number of stored locations before the add.
        int stored = new ObjectMapper().readTree(prefs().getString("LOCATIONS", "")).size();
        task.execute(request);
        Host.settle();
        WODLocationResponse added = task.get();
        assertEquals("200", added.getHeader().getCode());
        // The added location is appended to the stored list.
        assertEquals(stored + 1, new ObjectMapper().readTree(prefs().getString("LOCATIONS", "")).size());

        // With no cached list, the added location starts one.
        prefs().edit().remove("LOCATIONS").commit();
        task = new WODAddLocationTask(prefs()) {
        };
        task.execute(request);
        Host.settle();
        // The list now holds only the added location.
        assertEquals(1, new ObjectMapper().readTree(prefs().getString("LOCATIONS", "")).size());
    }
}
