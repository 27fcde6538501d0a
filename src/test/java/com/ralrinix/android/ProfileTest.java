package com.ralrinix.android;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.fasterxml.jackson.databind.JsonNode;
import com.ralrinix.android.activity.GetStartedTutorialActivity;
import com.ralrinix.android.activity.LoginActivity;
import com.ralrinix.android.activity.MainActivity;
import com.ralrinix.android.fragments.FragmentAboutUs;
import com.ralrinix.android.fragments.FragmentChangePassword;
import com.ralrinix.android.fragments.FragmentFBChangePassword;
import com.ralrinix.android.fragments.FragmentHomePage;
import com.ralrinix.android.fragments.FragmentMyAccount;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.imageio.ImageIO;

import stubs.host.Host;

import static com.ralrinix.android.AccountTest.RULE_PASSWORD;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The account jobs of the main screen: My Account, the More tab's change password, About Us and
 * logout, the QR code, Contact Us, the exit question and an unknown token.
 */
public class ProfileTest extends AppTest {

    /**
     * The change-password tests expect this value to pass the app's new-password check and then
     * work for logging in.
     */
    private static final String NEW_PASSWORD = "Changed_456";

    private static String account(String email) throws Exception {
        // The third argument is null for an email account. The Facebook test passes an id there
        // and null for the password.
        return AccountTest.register(email, RULE_PASSWORD, null).get("token").asText();
    }

    private static MainActivity openMain(String token) {
        storeSession(token);
        return Host.open(MainActivity.class);
    }

    private static void selectTab(Activity main, int position) {
        ((AHBottomNavigation) main.findViewById(R.id.bottom_navigation)).setCurrentItem(position);
        Host.settle();
    }

    private static JsonNode user(String token) throws Exception {
        // This returns the server's current user record, used to confirm what the app saved.
        return call("GET", "service/user/getuser", token, null).get("data").get("user");
    }

    private static String loginCode(String email, String password) throws Exception {
        // Only the header code is returned. "200" means the email and password pair is accepted.
        return call("POST", "service/user/login", null, "{\"email\":\"" + email + "\",\"password\":\""
                + password + "\",\"device_id\":\"test\"}").get("header").get("code").asText();
    }

    /** Opens More > Change password and returns the screen it opens. */
    private static Activity openChangePassword(String token) {
        MainActivity main = openMain(token);
        // Index 4 is the More tab, which holds the change password, about and logout rows.
        selectTab(main, 4);
        tap(main, R.id.changePasswordLayout);
        return Host.next();
    }

    private static void choosePhotoOption(Activity main, int which) {
        tap(main, R.id.profileImageview);
        MaterialDialog options = latestDialog();
        // The item click is made by calling onItemSelected directly with the index. In these tests
        // 0 is the camera, 1 is the gallery and 2 removes the photo.
        options.onItemSelected(options, new View(main), which, options.getItems().get(which), false);
        Host.settle();
    }

    @Test
    public void myAccountLoadsTheProfileAndSavesEditsAfterItsChecks() throws Exception {
        String email = newEmail("account");
        String token = account(email);
        MainActivity main = openMain(token);
        selectTab(main, 3);
        // "Fay" is the first name that AccountTest.register gives the account.
        assertEquals("Fay", text(main, R.id.firstNameEditTxt));
        assertEquals(email, text(main, R.id.emailIdEditTxt));

        // Each row holds the first name, the phone number and the expected message. The rows cover
        // an empty name, a number that is too short and an all-zero number.
        String[][] steps = {
                {"", "", "Please enter first name"},
                {"Faye", "12345", "Please enter valid phone number"},
                {"Faye", "0000000000", "Please enter valid phone number"},
        };
        for (String[] step : steps) {
            type(main, R.id.firstNameEditTxt, step[0]);
            type(main, R.id.phoneNoEditTxt, step[1]);
            tap(main, R.id.button_submit);
            assertEquals(step[2], dialogMessage());
        }
        type(main, R.id.phoneNoEditTxt, "07123456789");
        // The first valid submit runs with every connection refused and must show the failure
        // dialog. The second runs online and is confirmed on the server.
        offline(() -> {
            tap(main, R.id.button_submit);
            return null;
        });
        assertEquals("Failed to update your details, try again later", dialogMessage());
        tap(main, R.id.button_submit);
        assertEquals("Your details updated successfully", ShadowToast.getTextOfLatestToast());
        assertEquals("Faye", user(token).get("first_name").asText());
        assertEquals("07123456789", user(token).get("phone_number").asText());
    }

    @Test
    public void galleryPhotoIsUploadedAndServedAndRemovePhotoRestoresTheDefault() throws Exception {
        String token = account(newEmail("photo"));
        MainActivity main = openMain(token);
        selectTab(main, 3);
        // The storage permission is granted before any pick, so no permission prompt comes between
        // the pick and its result.
        shadowOf(Host.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        File png = new File(main.getCacheDir(), "picked.png");
        // A blank 64 by 64 RGB image, written as PNG into the app's cache directory.
        ImageIO.write(new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB), "png", png);
        Uri picked = Uri.parse("content://com.ralrinix.android.test.gallery/images/7");
        // The fake cursor answers index 0 only for MediaStore's DATA column and returns the file
        // path for any column. This is how a path-based lookup of the picked URI reaches the PNG.
        shadowOf(main.getContentResolver()).setCursor(picked, new BaseCursor() {
            @Override
            public boolean moveToFirst() {
                return true;
            }

            @Override
            public int getColumnIndex(String column) {
                return MediaStore.Images.Media.DATA.equals(column) ? 0 : -1;
            }

            @Override
            public String getString(int column) {
                return png.getAbsolutePath();
            }

            @Override
            public void close() {
            }
        });
        // A supplier registered for the same URI lets code that opens the URI as a stream read the
        // same file. The checked exception is wrapped because the supplier cannot throw one.
        shadowOf(main.getContentResolver()).registerInputStreamSupplier(picked, () -> {
            try {
                return new FileInputStream(png);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });

        // A pick that its provider has no row for leaves the screen working.
        Uri gone = Uri.parse("content://com.ralrinix.android.test.gallery/images/8");
        // moveToFirst returning false models a provider that has no row for the URI.
        shadowOf(main.getContentResolver()).setCursor(gone, new BaseCursor() {
            @Override
            public boolean moveToFirst() {
                return false;
            }

            @Override
            public int getColumnIndex(String column) {
                return 0;
            }

            @Override
            public void close() {
            }
        });
        choosePhotoOption(main, 1);
        // The picker's result is delivered against the intent the tap started, and the screen must
        // stay resumed.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(gone));
        Host.settle();
        assertTrue(fragment(main, FragmentMyAccount.class).isResumed());

        choosePhotoOption(main, 1);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        shadowOf(main).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
        Host.settle();
        assertEquals("Profile image updated successfully", ShadowToast.getTextOfLatestToast());
        String imageUrl = user(token).get("image_url").asText();
        assertTrue(imageUrl, imageUrl.contains("/images/user/"));
        // The uploaded image must actually be served, not just recorded as a URL.
        assertEquals(200, ((HttpURLConnection) new URL(imageUrl).openConnection()).getResponseCode());

        choosePhotoOption(main, 2);
        assertEquals("Profile image removed successfully", ShadowToast.getTextOfLatestToast());
        assertTrue(user(token).get("image_url").asText().endsWith("/images/default.png"));
        // After removal, the server points at default.png and the view falls back to the bundled
        // profile drawable.
        assertEquals(R.drawable.profile, shadowOf(((de.hdodenhof.circleimageview.CircleImageView)
                main.findViewById(R.id.profileImageview)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void cameraPhotoWrittenThroughTheAppsFileProviderIsUploaded() throws Exception {
        String token = account(newEmail("camera"));
        MainActivity main = openMain(token);
        selectTab(main, 3);
        // Without the camera feature and the camera permission, option 0 would not start a capture
        // intent.
        shadowOf(Host.app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        shadowOf(Host.app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        choosePhotoOption(main, 0);
        Intent capture = shadowOf(main).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The camera app writes its photo through the URI it was given.
        try (OutputStream photo = main.getContentResolver().openOutputStream(
                (Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            ImageIO.write(new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB), "png", photo);
        }
        // The result intent is null because a capture that had EXTRA_OUTPUT returns its photo
        // through that URI and not in the result.
        shadowOf(main).receiveResult(capture, Activity.RESULT_OK, null);
        Host.settle();
        assertEquals("Profile image updated successfully", ShadowToast.getTextOfLatestToast());
        assertTrue(user(token).get("image_url").asText().contains("/images/user/"));
    }

    @Test
    public void changePasswordChecksItsFieldsAndTheServerChecksTheOldPassword() throws Exception {
        String email = newEmail("change");
        Activity screen = openChangePassword(account(email));
        assertTrue(screen instanceof FragmentChangePassword);
        // Each row holds the current, new and confirm passwords and the expected message. The last
        // row passes the app's checks and is refused by the server.
        String[][] steps = {
                {"bad", "", "", "Please enter valid current password"},
                {RULE_PASSWORD, "bad", "", "Please enter valid new password"},
                {RULE_PASSWORD, NEW_PASSWORD, "Other_456", "New password and Confirm password should be the same"},
                {"Wrong_123", NEW_PASSWORD, NEW_PASSWORD, "The current password is incorrect"},
        };
        for (String[] step : steps) {
            type(screen, R.id.oldPasswordEditTxt, step[0]);
            type(screen, R.id.newPasswordEditTxt, step[1]);
            type(screen, R.id.confirmPasswordEditTxt, step[2]);
            tap(screen, R.id.button_submit);
            assertEquals(step[3], dialogMessage());
        }
        // Only the current password is retyped. The new and confirm fields still hold NEW_PASSWORD
        // from the last row.
        type(screen, R.id.oldPasswordEditTxt, RULE_PASSWORD);
        tap(screen, R.id.button_submit);
        assertEquals("Password changed successfully", ShadowToast.getTextOfLatestToast());
        // After a successful change, the form's fields are cleared.
        assertEquals("", text(screen, R.id.oldPasswordEditTxt));
        assertEquals("200", loginCode(email, NEW_PASSWORD));
    }

    @Test
    public void facebookAccountSetsAPasswordWithoutTheOldOne() throws Exception {
        String email = newEmail("fbpass");
        String token = AccountTest.register(email, null, "fb" + System.nanoTime()).get("token").asText();
        // isFromSocialLogin is what leads the More tab to open the Facebook variant, which has no
        // current-password field.
        prefs().edit().putBoolean("isFromSocialLogin", true).commit();
        Activity screen = openChangePassword(token);
        assertTrue(screen instanceof FragmentFBChangePassword);
        type(screen, R.id.newPasswordEditTxt, "bad");
        tap(screen, R.id.button_submit);
        assertEquals("Please enter valid new password", dialogMessage());
        type(screen, R.id.newPasswordEditTxt, NEW_PASSWORD);
        type(screen, R.id.confirmPasswordEditTxt, "Other_456");
        tap(screen, R.id.button_submit);
        assertEquals("New password and Confirm password should be the same", dialogMessage());
        type(screen, R.id.confirmPasswordEditTxt, NEW_PASSWORD);
        tap(screen, R.id.button_submit);
        assertEquals("Password changed successfully", ShadowToast.getTextOfLatestToast());
        assertEquals("200", loginCode(email, NEW_PASSWORD));
    }

    @Test
    public void aboutUsOpensTheTutorialWhoseCloseButtonOnlyCloses() throws Exception {
        MainActivity main = openMain(account(newEmail("about")));
        selectTab(main, 4);
        tap(main, R.id.aboutUsLayout);
        Activity about = Host.next();
        assertTrue(about instanceof FragmentAboutUs);
        tap(about, R.id.viewTutorialButton);
        Activity tutorial = Host.next();
        assertTrue(tutorial instanceof GetStartedTutorialActivity);
        // The tutorial receives a flag saying it was opened from About Us. With that flag its
        // button reads Close, and tapping it finishes without starting anything else.
        assertTrue(tutorial.getIntent().getBooleanExtra("isFromAboutUsScreen", false));
        assertEquals("Close", text(tutorial, R.id.getStartedTxt));
        tap(tutorial, R.id.button_layout);
        assertTrue(tutorial.isFinishing());
        assertNull(Host.next());
    }

    @Test
    public void logoutAsksFirstAndYesEndsTheSession() throws Exception {
        MainActivity main = openMain(account(newEmail("logout")));
        selectTab(main, 4);
        tap(main, R.id.logoutLayout);
        assertEquals("Are you sure to logout?", dialogMessage());
        // The negative answer leaves the screen open and closes the question.
        press(DialogAction.NEGATIVE);
        assertFalse(main.isFinishing());
        assertNull(dialogMessage());

        tap(main, R.id.logoutLayout);
        press(DialogAction.POSITIVE);
        assertTrue(main.isFinishing());
        // The positive answer clears the stored token and opens the login screen.
        assertEquals("", prefs().getString("TOKEN", ""));
        assertTrue(Host.next() instanceof LoginActivity);
    }

    @Test
    public void qrCodeIconShowsTheAccountsQrImage() throws Exception {
        String email = newEmail("qr");
        account(email);
        prefs().edit().putBoolean("FIRSTLAUNCH", false).commit();
        LoginActivity login = Host.open(LoginActivity.class);
        type(login, R.id.txt_username, email);
        type(login, R.id.txt_password, RULE_PASSWORD);
        tap(login, R.id.loginBtn);
        // The login runs through the real login screen, not storeSession. QR_IMAGE is removed
        // below to show that the stored value decides whether the icon appears.
        Activity main = Host.follow(login);
        assertTrue(main instanceof MainActivity);
        View qr = main.findViewById(R.id.qrCodeImageView);
        assertEquals(View.VISIBLE, qr.getVisibility());
        tap(qr);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.popupImageView));

        prefs().edit().remove("QR_IMAGE").commit();
        // With QR_IMAGE gone, a newly opened main screen hides the icon.
        assertEquals(View.GONE, Host.open(MainActivity.class).findViewById(R.id.qrCodeImageView).getVisibility());
    }

    @Test
    public void contactUsStartsTheConversationAndReturnsTheHighlightToTheStoredTab() throws Exception {
        storeSession(account(newEmail("contact")));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Host.settle();
        MainActivity main = controller.get();
        AHBottomNavigation tabs = main.findViewById(R.id.bottom_navigation);
        selectTab(main, 4);
        // Tab 2 starts another activity, the conversation, instead of showing a page, yet the
        // bar's highlight moves to it.
        selectTab(main, 2);
        assertNotNull(shadowOf(main).getNextStartedActivity());
        assertEquals(2, tabs.getCurrentItem());
        // After the screen restarts, the highlight returns to tab 4, the tab shown before Contact
        // Us.
        controller.pause().stop().restart().start().resume();
        Host.settle();
        assertEquals(4, tabs.getCurrentItem());
    }

    @Test
    public void backOnTheMainScreenAsksBeforeExiting() throws Exception {
        MainActivity main = openMain(account(newEmail("exit")));
        // A later start opens the tab that was left showing, until the user exits.
        selectTab(main, 3);
        // A second open of the main screen starts on My Account, the tab left showing.
        MainActivity again = Host.open(MainActivity.class);
        assertNotNull(fragment(again, FragmentMyAccount.class));
        assertEquals(again.getString(R.string.my_account), text(again, R.id.toolbar_title));
        main.onBackPressed();
        assertEquals("Are you sure to exit the application?", dialogMessage());
        press(DialogAction.NEGATIVE);
        assertFalse(main.isFinishing());
        main.onBackPressed();
        press(DialogAction.POSITIVE);
        assertTrue(main.isFinishing());
        // After exiting, the next open starts on the home page again.
        assertNotNull(fragment(Host.open(MainActivity.class), FragmentHomePage.class));
    }

    @Test
    public void unknownTokenOnMyAccountClosesOpenScreensAndOpensLogin() throws Exception {
        MainActivity main = openMain(account(newEmail("expired")));
        selectTab(main, 4);
        tap(main, R.id.aboutUsLayout);
        Activity about = Host.next();
        // The server does not know this token, so loading My Account with it fails. The app then
        // finishes every open screen, clears the token and opens login.
        prefs().edit().putString("TOKEN", "unknown-token").commit();
        selectTab(main, 3);
        assertTrue(main.isFinishing());
        assertTrue(about.isFinishing());
        assertEquals("", prefs().getString("TOKEN", ""));
        assertTrue(Host.next() instanceof LoginActivity);
    }
}
