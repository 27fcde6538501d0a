/*
 * Exercises the app's entry path: each test registers an account through the AppTest helpers, may
 * store its token with storeSession, then opens the splash or login screen through Host and checks
 * which activity comes next. startApp and logIn wrap the two entry points, so the tests compare
 * only the resulting activity type, a dialog message or a stored preference. State carried between
 * steps lives in the preferences read by prefs(), namely TOKEN, USERNAME and LocID, and in the
 * accounts on the service that call() queries.
 */
package com.ralrinix.android;

import android.app.Activity;

import com.fasterxml.jackson.databind.JsonNode;
import com.ralrinix.android.activity.GetStartedTutorialActivity;
import com.ralrinix.android.activity.LoginActivity;
import com.ralrinix.android.activity.MainActivity;
import com.ralrinix.android.activity.SplashActivity;

import org.junit.Test;

import stubs.host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The app's start: splash, login, tutorial and the main screen's home tab.
 */
public class StartTest extends AppTest {

    private Activity startApp() {
        Activity splash = Host.open(SplashActivity.class);
        // Lets 2500 ms pass so the splash can move on before the screen it led to is read; reading
        // it earlier would still find the splash.
        Host.advance(2500);
        return Host.follow(splash);
    }

    private Activity logIn(String email, String password) {
        LoginActivity login = Host.open(LoginActivity.class);
        type(login, R.id.txt_username, email);
        type(login, R.id.txt_password, password);
        tap(login, R.id.loginBtn);
        // A refused login leaves the LoginActivity in place, so callers tell success from refusal
        // by the returned type alone.
        return Host.follow(login);
    }

    @Test
    public void withoutStoredTokenSplashOpensLogin() {
        assertTrue(startApp() instanceof LoginActivity);
    }

    @Test
    public void firstLoginOpensTutorialWhoseSkipOpensMainAndLaterLoginOpensMain() throws Exception {
        String email = newEmail("first");
        registerAccount(email, "Ann");

        // A fresh account's first login lands on the tutorial, while the second login at the end
        // of this test goes straight to the main screen.
        Activity tutorial = logIn(email, PASSWORD);
        assertTrue(tutorial instanceof GetStartedTutorialActivity);
        tap(tutorial, R.id.button_layout);
        assertTrue(Host.follow(tutorial) instanceof MainActivity);
        // The name passed in was "Ann" but "Ann Tester" is stored, so the check is against the
        // account's full name, not the argument.
        assertEquals("Ann Tester", prefs().getString("USERNAME", ""));

        assertTrue(logIn(email, PASSWORD) instanceof MainActivity);
    }

    @Test
    public void wrongPasswordAndEmptyFieldsAreRefused() throws Exception {
        String email = newEmail("wrong");
        registerAccount(email, "Bob");

        assertTrue(logIn(email, "not-the-password") instanceof LoginActivity);
        assertEquals("Failed to authenticate", dialogMessage());

        assertTrue(logIn(email, "") instanceof LoginActivity);
        // The two refusals are told apart only by their messages, since both stay on the login
        // screen.
        assertEquals("Please enter valid credentials", dialogMessage());
    }

    @Test
    public void homeTabShowsTodaysCategoryTitles() throws Exception {
        JsonNode account = registerAccount(newEmail("home"), "Cy");
        storeSession(account.get("token").asText());

        Activity main = startApp();
        assertTrue(main instanceof MainActivity);
        // The expected titles come from the same endpoint with categories 1 to 6 and the LocID the
        // app stored while starting, so the query must be built after startApp has run.
        JsonNode today = call("GET", "service/workouts/today?categories=1,2,3,4,5,6&locid="
                + prefs().getString("LocID", ""), account.get("token").asText(), null).get("data");
        assertEquals(today.get("1").get("alias").asText(), text(main, R.id.category1TitleTextView));
        assertEquals(today.get("6").get("alias").asText(), text(main, R.id.category6TitleTextView));
    }

    @Test
    public void storedTokenOpensMainAndUnknownTokenReturnsToLogin() throws Exception {
        storeSession(registerAccount(newEmail("token"), "Dee").get("token").asText());
        assertTrue(startApp() instanceof MainActivity);

        storeSession("unknown-token");
        // An unknown stored token sends the app back to login and clears TOKEN to an empty string.
        assertTrue(startApp() instanceof LoginActivity);
        assertEquals("", prefs().getString("TOKEN", ""));
    }
}
