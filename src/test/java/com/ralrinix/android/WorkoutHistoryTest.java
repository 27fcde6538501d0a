/*
 * Drives the More tab's workout history through MainActivity under Robolectric, after seeding
 * scores for a new account straight through the server's submit_score endpoint and storing its
 * session so the app starts logged in. openHistory moves the bottom navigation onto the More tab
 * and taps the history row. list reads the card list of the History or Favorites fragment, and
 * opensInHistoryMode taps a card and inspects the detail screen that Host.next returns. The tests
 * check list order, paging, favourites and that the pages go away when the tab changes, and the
 * last one closes the screen while both tabs are still loading.
 */
package com.ralrinix.android;

import android.app.Dialog;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.fasterxml.jackson.databind.JsonNode;
import com.ralrinix.android.activity.ExercisesDetailActivity;
import com.ralrinix.android.activity.MainActivity;
import com.ralrinix.android.fragments.FragmentWorkoutFavorites;
import com.ralrinix.android.fragments.FragmentWorkoutsHistory;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import stubs.host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * More > Workout History: the History and Favorites tabs and the workout detail they open.
 */
public class WorkoutHistoryTest extends AppTest {

    /** A score sent straight to the server on the given UTC day, or now when day is null. */
    private static void submit(JsonNode account, int workoutId, String score, String day, boolean favourite)
            throws Exception {
        // The body is built by joining strings: workout_date is added only when day is given, and
        // always with the time 10:00:00 after it, while location_id is fixed at 1. A call with day
        // d and favourite false posts workout_id, location_id 1, the score in quotes, "d 10:00:00"
        // and is_favorite false.
        JsonNode answer = call("POST", "service/workouts/submit_score", account.get("token").asText(),
                "{\"workout_id\":" + workoutId + ",\"location_id\":1,\"score\":\"" + score + "\""
                        + (day != null ? ",\"workout_date\":\"" + day + " 10:00:00\"" : "")
                        + ",\"is_favorite\":" + favourite + "}");
        // Any header code other than "200" fails the test here, while seeding, before any screen
        // is opened.
        assertEquals("200", answer.get("header").get("code").asText());
    }

    /** The main screen's More tab, then its Workout History row. */
    private static MainActivity openHistory(MainActivity main) {
        AHBottomNavigation tabs = main.findViewById(R.id.bottom_navigation);
        // Item 0 is selected before item 4, so every call moves onto the More tab from the home
        // tab, also when the screen already shows the history, as on the repeat calls in the tests
        // below.
        tabs.setCurrentItem(0);
        Host.settle();
        tabs.setCurrentItem(4);
        Host.settle();
        tap(main, R.id.workoutHistoryLayout);
        return main;
    }

    /** The list of the page of the type. */
    private static RecyclerView list(MainActivity main, Class<? extends Fragment> type) {
        // The fragment must already have a view, so this is only called after Host.settle has let
        // the page attach.
        return fragment(main, type).getView().findViewById(R.id.cardList);
    }

    /** Opens the card's workout and checks it shows in history mode: no timer, no submit. */
    private static void opensInHistoryMode(RecyclerView list, int position, String title) {
        // The card must start the detail screen, which Host.next returns; the title is passed
        // capitalised, as the detail screen shows it, while the list shows it in lower case.
        tap(row(list, position));
        ExercisesDetailActivity detail = Host.next();
        assertEquals(title, detail.getTitle().toString());
        assertFalse(shown(detail.getWindow().getDecorView(), R.id.timerLayout));
        RecyclerView rows = detail.findViewById(R.id.cardList);
        // Every row of the detail list is checked, since any one of them could carry the submit
        // button.
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            assertNull(row(rows, i).findViewById(R.id.button_submit));
        }
    }

    @Test
    public void historyListsScoredWorkoutsNewestFirstPagedAndOpensDetailInHistoryMode() throws Exception {
        JsonNode me = registerAccount(newEmail("hist"), "Hil");
        // Twenty-one scores of workout 301, one per day on days 1 to 21 of one month, each scored
        // with its day number, so a score also tells which day it belongs to.
        for (int day = 1; day <= 21; day++) {
            submit(me, 301, String.valueOf(day), String.format(Locale.US, "2024-01-%02d", day), false);
        }
        // With no date this score is stored for today, so it is the newest, and it is the only
        // favourite in this history.
        submit(me, 102, "05.10", null, true);
        storeSession(me.get("token").asText());

        MainActivity main = openHistory(Host.open(MainActivity.class));
        RecyclerView list = list(main, FragmentWorkoutsHistory.class);
        // The first page holds 20 of the 22 scores: fran first, then 301's scores from day 21 down
        // to day 2.
        assertEquals(20, list.getAdapter().getItemCount());
        View newest = row(list, 0);
        assertEquals("fran", text(newest, R.id.title));
        assertEquals("05.10", text(newest, R.id.scoreTx));
        assertEquals("For Time", text(newest, R.id.scoreLabel));
        // The undated score shows today's date, formatted in the device's default locale.
        assertEquals(new SimpleDateFormat("dd MMM yyyy", Locale.getDefault()).format(new Date()),
                text(newest, R.id.dateTx));
        assertTrue(shown(newest, R.id.likeImageView));
        View next = row(list, 1);
        assertEquals("plank hold", text(next, R.id.title));
        assertEquals("21", text(next, R.id.scoreTx));
        assertFalse(shown(next, R.id.likeImageView));

        // Scrolling far past the end makes the list ask for its next page, which brings the total
        // to all 22.
        list.scrollBy(0, 100000);
        Host.settle();
        assertEquals(22, list.getAdapter().getItemCount());
        List<String> scores = new ArrayList<>();
        for (int i = 1; i < 22; i++) {
            scores.add(text(row(list, i), R.id.scoreTx));
        }
        // Rows 1 to 21 are 301's scores; 21 distinct values mean the second page repeated none of
        // the first, and day 1, the oldest, comes last.
        assertEquals(21, new HashSet<>(scores).size());
        assertEquals("1", scores.get(20));

        opensInHistoryMode(list, 0, "Fran");

        // Opening the history again starts over from the first page of 20.
        list = list(openHistory(main), FragmentWorkoutsHistory.class);
        assertEquals(20, list.getAdapter().getItemCount());

        // Leaving the history takes its pages along.
        ((AHBottomNavigation) main.findViewById(R.id.bottom_navigation)).setCurrentItem(3);
        Host.settle();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            assertFalse(f instanceof FragmentWorkoutsHistory || f instanceof FragmentWorkoutFavorites);
        }
    }

    @Test
    public void favouritesTabListsFavouriteWorkoutsAndOpensDetailInHistoryMode() throws Exception {
        JsonNode me = registerAccount(newEmail("fav"), "Fio");
        // Two of the three scores are favourites; workout 112's is not and must stay out of the
        // Favorites tab.
        submit(me, 101, "120", "2024-02-01", true);
        submit(me, 112, "08.00", "2024-02-02", false);
        submit(me, 102, "04.00", "2024-02-03", true);
        storeSession(me.get("token").asText());

        MainActivity main = openHistory(Host.open(MainActivity.class));
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(1).select();
        Host.settle();
        RecyclerView list = list(main, FragmentWorkoutFavorites.class);
        // fran, dated last, comes before back squat 5x5, and the non-favourite is left out.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("fran", text(row(list, 0), R.id.title));
        assertEquals("back squat 5x5", text(row(list, 1), R.id.title));
        assertTrue(shown(row(list, 1), R.id.likeImageView));
        opensInHistoryMode(list, 1, "Back squat 5x5");

        // Reopening the history resets the Favorites tab too, back to the same two entries.
        openHistory(main);
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(1).select();
        Host.settle();
        list = list(main, FragmentWorkoutFavorites.class);
        assertEquals(2, list.getAdapter().getItemCount());

        // A later page that comes back empty hides the list it empties.
        fragment(main, FragmentWorkoutFavorites.class).getFavoriteWorkoutsList(2);
        Host.settle();
        assertFalse(list.isShown());
    }

    @Test
    public void closingTheMainScreenWhileBothTabsLoadClosesTheirDialogsAndEndsNoSession() throws Exception {
        storeSession(registerAccount(newEmail("leave"), "Lea").get("token").asText());
        // The screen is built by hand rather than through Host.open, so the test keeps its
        // controller and can run it through pause, stop and destroy.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        Host.settle();
        MainActivity main = screen.get();
        ((AHBottomNavigation) main.findViewById(R.id.bottom_navigation)).setCurrentItem(4);
        Host.settle();
        // The server refuses the session from here on, so both tabs' loads fail.
        prefs().edit().putString("TOKEN", "expired").commit();
        // A plain click and an idle of the main looper alone, without Host.settle, start both
        // tabs' loads but leave them unfinished, so their loading dialogs are still up.
        main.findViewById(R.id.workoutHistoryLayout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        List<Dialog> loading = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                loading.add(dialog);
            }
        }
        // One loading dialog per tab.
        assertEquals(2, loading.size());

        // Destroying the screen has to dismiss both dialogs while their loads are still pending.
        screen.pause().stop().destroy();
        for (Dialog dialog : loading) {
            assertFalse(dialog.isShowing());
        }
        Host.settle();
        // Once the failed loads finish, the stored token is still the one set above: neither
        // failure changed the session.
        assertEquals("expired", prefs().getString("TOKEN", ""));
    }
}
