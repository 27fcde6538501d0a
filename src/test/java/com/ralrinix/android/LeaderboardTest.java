package com.ralrinix.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Spinner;

import com.fasterxml.jackson.databind.JsonNode;
import com.ralrinix.android.activity.ExercisesDetailActivity;
import com.ralrinix.android.activity.MainActivity;
import com.ralrinix.android.activity.SaveWorkoutActivity;
import com.ralrinix.android.activity.TodayWorkoutsActivity;
import com.ralrinix.android.fragments.FragmentFeeds;
import com.ralrinix.android.fragments.FragmentLeaderboards;
import com.ralrinix.android.fragments.FragmentLeaderboardsTabHost;
import com.ralrinix.android.model.WODLeaderboardUserDetails;
import com.ralrinix.android.model.WODLeaderboardWorkouts;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The leaderboard screen: opened after a saved score, its Leaderboard and Feed tabs, editing one's
 * own score, paging and closing; and the server's ranking and paging rules it rests on.
 */
public class LeaderboardTest extends AppTest {

    /** Registers an account with a unique first name; returns the answer's data. */
    static JsonNode account(String name) throws Exception {
        // The first name gets up to five digits from System.nanoTime, for example "Olga" becomes
        // "Olga48213". Rows can then be matched by name even though several tests share one
        // server.
        return registerAccount(newEmail(name), name + System.nanoTime() % 100000);
    }

    static String token(JsonNode account) {
        // This token goes into the WTOKEN header of every call made for this account.
        return account.get("token").asText();
    }

    static String name(JsonNode account) {
        // This is the name as the rows show it. The last name is always "Tester" because
        // registerAccount fixes it.
        return account.get("user").get("first_name").asText() + " Tester";
    }

    /** Keeps the account's session as a login would. */
    static void signIn(JsonNode account) {
        storeSession(token(account));
        // storeSession writes only TOKEN and FIRSTLAUNCH, so the user id from the registration
        // answer is stored here as well.
        prefs().edit().putString("USERID", account.get("user").get("user_id").asText()).commit();
    }

    /** A score sent straight to the server, with WODSubmitScoreRequest's fields. */
    static void submit(JsonNode account, int workoutId, int locationId, String score, String comments,
                       int share, boolean favourite) throws Exception {
        // The JSON is built by concatenation, so score and comments must not contain quotes or
        // backslashes. The favourite flag prints as a bare true or false.
        JsonNode answer = call("POST", "service/workouts/submit_score", token(account),
                "{\"workout_id\":" + workoutId + ",\"location_id\":" + locationId + ",\"score\":\"" + score
                        + "\",\"comments\":\"" + comments + "\",\"social_share_id\":" + share
                        + ",\"is_favorite\":" + favourite + "}");
        // A rejected score fails the test here, at the setup step, instead of showing up later as
        // a wrong row.
        assertEquals("200", answer.get("header").get("code").asText());
    }

    /** The leaderboard, opened on the workout as after a saved score. */
    private static FragmentLeaderboardsTabHost openLeaderboard(int workoutId, int locationId) {
        // Any stored tabPosition is removed along with setting the workout and location, so a
        // value left by an earlier open does not carry into this one.
        prefs().edit().putString("WorkoutID", String.valueOf(workoutId))
                .putString("leaderboardLocationID", String.valueOf(locationId)).remove("tabPosition").commit();
        return Host.open(FragmentLeaderboardsTabHost.class);
    }

    private static RecyclerView list(Fragment page) {
        // Each tab page inflates its own cardList, so the lookup starts from the page's view and
        // not from the activity.
        return page.getView().findViewById(R.id.cardList);
    }

    /** Scrolls the list to its end, as a user flinging down does. */
    private static void scrollToEnd(RecyclerView list) {
        // 100000 pixels is far more than the list's height, so one scrollBy reaches the end. The
        // settle lets the page load started by the scroll finish.
        list.scrollBy(0, 100000);
        Host.settle();
    }

    /** The leaderboard's own retry panel, beside the tabs (each tab has one of its own too). */
    private static View retryPanel(FragmentLeaderboardsTabHost board) {
        // findViewById on the board would return the first retryLayout in the tree, and that may
        // belong to a tab. So the search only looks among the direct siblings of tabViewLayout.
        ViewGroup panels = (ViewGroup) board.findViewById(R.id.tabViewLayout).getParent();
        for (int i = 0; i < panels.getChildCount(); i++) {
            if (panels.getChildAt(i).getId() == R.id.retryLayout) {
                return panels.getChildAt(i);
            }
        }
        throw new AssertionError("No retry panel");
    }

    /** Picks the spinner's entry for the workout. */
    private static void choose(FragmentLeaderboardsTabHost board, int workoutId) {
        Spinner spinner = board.findViewById(R.id.workoutSpinner);
        for (int i = 0; i < spinner.getCount(); i++) {
            // The entry is found by workout id and not by position, because the spinner's order
            // depends on what the server returns.
            if (((WODLeaderboardWorkouts) spinner.getItemAtPosition(i)).getWorkout_id() == workoutId) {
                spinner.setSelection(i);
                // The settle lets the load started by the new selection finish before the test
                // reads the list.
                Host.settle();
                return;
            }
        }
        throw new AssertionError("Workout " + workoutId + " not in the spinner");
    }

    private static int selectedWorkout(FragmentLeaderboardsTabHost board) {
        Spinner spinner = board.findViewById(R.id.workoutSpinner);
        // This assumes the spinner's adapter holds WODLeaderboardWorkouts items. A
        // ClassCastException here means the adapter changed.
        return ((WODLeaderboardWorkouts) spinner.getSelectedItem()).getWorkout_id();
    }

    /** The main screen kept with its controller, so it can be left and shown again. */
    private static ActivityController<MainActivity> startMain() {
        // setup() takes the activity through create, start and resume, so the home page's start-up
        // work has already run.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        Host.settle();
        // getNextStartedActivity removes each intent it returns, so the empty loop drains the
        // queue. After it, Host.next in showAgain sees only what the resumed screen starts.
        while (shadowOf(Host.app()).getNextStartedActivity() != null) {
            // drops what the start left queued
        }
        return main;
    }

    /** The main screen is shown again: its home page opens what it was told to. */
    private static <T extends Activity> T showAgain(ActivityController<MainActivity> main) {
        // Pausing and resuming makes the main screen run its resume handling again without being
        // rebuilt.
        main.pause().resume();
        Host.settle();
        return Host.next();
    }

    @Test
    public void savedScoreOpensLeaderboardOnThatWorkoutWhoseSpinnerListsScoredWorkouts() throws Exception {
        JsonNode other = account("Olga");
        // 88888 is below the 99999 typed later, so Mia should rank first. The score on 201 puts a
        // second workout in the spinner.
        submit(other, 101, 1, "88888", "", 0, false);
        submit(other, 201, 2, "70", "", 0, false);
        JsonNode me = account("Mia");
        signIn(me);

        ActivityController<MainActivity> main = startMain();
        // The path taps the first card in the category and then the submit button in the detail
        // list's last row. Workout 101 is expected to be that first card.
        tap(main.get(), R.id.category1Layout);
        TodayWorkoutsActivity workouts = Host.next();
        RecyclerView cards = workouts.findViewById(R.id.cardList);
        tap(row(cards, 0));
        ExercisesDetailActivity detail = Host.next();
        RecyclerView rows = detail.findViewById(R.id.cardList);
        // The detail list's last row may be off screen, so row() scrolls it into view before its
        // button is found.
        tap(row(rows, rows.getAdapter().getItemCount() - 1).findViewById(R.id.button_submit));
        SaveWorkoutActivity save = Host.next();
        type(save, R.id.scoreEditTxt, "99999");
        tap(save, R.id.button_submit);
        assertTrue(save.isFinishing());

        FragmentLeaderboardsTabHost board = showAgain(main);
        assertNotNull(board);
        assertEquals(101, selectedWorkout(board));
        Spinner spinner = board.findViewById(R.id.workoutSpinner);
        List<Integer> listed = new ArrayList<>();
        for (int i = 0; i < spinner.getCount(); i++) {
            listed.add(((WODLeaderboardWorkouts) spinner.getItemAtPosition(i)).getWorkout_id());
        }
        assertTrue(listed.contains(101) && listed.contains(201));
        RecyclerView list = list(fragment(board, FragmentLeaderboards.class));
        assertEquals(name(me), text(row(list, 0), R.id.userNameTxt));
        assertEquals("99999", text(row(list, 0), R.id.pointsTxt));
        assertEquals(name(other), text(row(list, 1), R.id.userNameTxt));
        // The leaderboard opens only once after a save. A second resume starts nothing.
        assertNull(showAgain(main));
    }

    @Test
    public void leaderboardRanksUsersAndMarksCompletionAndTodaysScore() throws Exception {
        JsonNode first = account("Ann");
        JsonNode second = account("Ben");
        // Ben posts first with the lower score, so the ranking must follow the score and not the
        // order of posting.
        submit(second, 201, 2, "90000", "", 0, false);
        submit(first, 201, 2, "100000", "", 0, false);
        // A score of "0" on workout 105 is expected to show the check mark instead of the points.
        submit(first, 105, 1, "0", "", 0, false);
        // This 5000000 on workout 301 is what appears as "Today's Score" in the top row.
        submit(second, 301, 1, "5000000", "", 0, false);
        signIn(first);

        FragmentLeaderboardsTabHost board = openLeaderboard(201, 2);
        RecyclerView list = list(fragment(board, FragmentLeaderboards.class));
        View top = row(list, 0);
        assertEquals("1", text(top, R.id.numberTxt));
        assertEquals(name(first), text(top, R.id.userNameTxt));
        assertEquals("100000", text(top, R.id.pointsTxt));
        assertEquals("Max Weight", text(top, R.id.pointsLabel));
        assertNotNull(((ImageView) top.findViewById(R.id.profileImageView)).getDrawable());
        assertFalse(shown(top, R.id.checkImageview));
        assertEquals("2", text(row(list, 1), R.id.numberTxt));
        assertEquals(name(second), text(row(list, 1), R.id.userNameTxt));

        choose(board, 105);
        list = list(fragment(board, FragmentLeaderboards.class));
        // The done row is read as the last row because other tests may have posted higher scores
        // on workout 105.
        View done = row(list, list.getAdapter().getItemCount() - 1);
        assertTrue(shown(done, R.id.checkImageview));
        assertFalse(shown(done, R.id.pointsTxt));

        choose(board, 301);
        list = list(fragment(board, FragmentLeaderboards.class));
        View challenger = row(list, 0);
        assertEquals(name(second), text(challenger, R.id.userNameTxt));
        assertEquals("Today's Score: 5000000", text(challenger, R.id.todayScoreLabel));
    }

    @Test
    public void feedTabShowsCommentsAndFacebookMark() throws Exception {
        JsonNode sharer = account("Cat");
        JsonNode quiet = account("Dan");
        // Social share id 1 is the case that shows the Facebook mark. Dan's share of 0 and empty
        // comment hide both the mark and the comment line.
        submit(sharer, 201, 2, "300000", "Felt strong", 1, false);
        submit(quiet, 201, 2, "290000", "", 0, false);
        signIn(quiet);

        FragmentLeaderboardsTabHost board = openLeaderboard(201, 2);
        ((TabLayout) board.findViewById(R.id.tabs)).getTabAt(1).select();
        Host.settle();
        RecyclerView list = list(fragment(board, FragmentFeeds.class));
        View shared = row(list, 0);
        assertEquals(name(sharer), text(shared, R.id.userNameTxt));
        assertEquals("Felt strong", text(shared, R.id.commentsTxt));
        assertEquals("Max Weight : 300000", text(shared, R.id.pointsLabel));
        assertTrue(shown(shared, R.id.fbImageView));
        assertFalse(shown(shared, R.id.editImageview));
        View mine = row(list, 1);
        assertEquals(name(quiet), text(mine, R.id.userNameTxt));
        assertFalse(shown(mine, R.id.commentsTxt));
        assertFalse(shown(mine, R.id.fbImageView));
        // The pencil appears only on the signed-in user's own row.
        assertTrue(shown(mine, R.id.editImageview));
    }

    /** Gives the workout 22 scores, more than one page holds, sent out of rank order. */
    private static void fillBeyondOnePage(int workoutId) throws Exception {
        for (int i = 0; i < 22; i++) {
            // The % is applied before the +, so the scores are 100 plus (i*7 mod 22). Because 7
            // and 22 share no factor, i from 0 to 21 gives each of 100 to 121 exactly once, out of
            // order: 100, 107, 114, 121, 106, and so on. Each score comes from a fresh account.
            submit(account("Page"), workoutId, 1, String.valueOf(100 + i * 7 % 22), "", 0, false);
        }
    }

    /** Opens the leaderboard on the workout, shows the tab and scrolls its list to the end. */
    private static FragmentLeaderboardsTabHost scrollTab(int workoutId, int tab, Class<? extends Fragment> page,
                                                         int total) throws Exception {
        // Location 1 matches the location fillBeyondOnePage posts to.
        FragmentLeaderboardsTabHost board = openLeaderboard(workoutId, 1);
        ((TabLayout) board.findViewById(R.id.tabs)).getTabAt(tab).select();
        Host.settle();
        RecyclerView list = list(fragment(board, page));
        // The first page holds 20 rows.
        assertEquals(20, list.getAdapter().getItemCount());
        scrollToEnd(list);
        List<String> ranked = new ArrayList<>();
        // rows=40 covers two pages. This gives the server's order for comparison with what the two
        // loaded pages put in the shared list.
        for (JsonNode user : call("GET", "service/workouts/search?workout_id=" + workoutId + "&location_id=1&start=0&rows=40",
                prefs().getString("TOKEN", ""), null).get("data").get("workouts").get(0).get("users")) {
            ranked.add(user.get("user_id").asText());
        }
        // total can exceed 40 when other tests have also scored workout 121, so the expected count
        // is capped at 40.
        assertEquals(Math.min(40, total), ranked.size());
        List<String> shown = new ArrayList<>();
        // Both tabs fill this one static list, which is why a single check covers whichever tab is
        // showing.
        for (WODLeaderboardUserDetails user : FragmentLeaderboardsTabHost.leaderboardUserDetails) {
            shown.add(user.getUser_id());
        }
        assertEquals(ranked, shown);

        // A later page that comes back empty empties the shared list and hides it.
        Fragment shownTab = fragment(board, page);
        // The tab's own load method is called directly with page "3" and false, the way a further
        // scroll would call it.
        if (shownTab instanceof FragmentFeeds) {
            ((FragmentFeeds) shownTab).getFeedsDetailsTask(String.valueOf(workoutId), "1", "3", false);
        } else {
            ((FragmentLeaderboards) shownTab).getLeaderboardUserDetailsTask(String.valueOf(workoutId), "1", "3", false);
        }
        Host.settle();
        assertTrue(FragmentLeaderboardsTabHost.leaderboardUserDetails.isEmpty());
        assertFalse(list.isShown());
        return board;
    }

    @Test
    public void scrollingLoadsTheNextPageInBothTabsAndRetryReloadsAfterAFailedLoad() throws Exception {
        // fillBeyondOnePage runs once, and both tabs then page through the same scores.
        fillBeyondOnePage(121);
        JsonNode me = account("Eve");
        // Eve's score on workout 201 gives the spinner a second entry to switch to while offline.
        submit(me, 201, 2, "1", "", 0, false);
        signIn(me);
        // rows=1 is enough here, because only the header's count is read.
        int total = call("GET", "service/workouts/search?workout_id=121&location_id=1&start=0&rows=1",
                token(me), null).get("header").get("count").asInt();

        // The Feed tab runs first. Only the board from the leaderboard run is kept for the retry
        // steps.
        scrollTab(121, 1, FragmentFeeds.class, total);
        FragmentLeaderboardsTabHost board = scrollTab(121, 0, FragmentLeaderboards.class, total);

        // Choosing another workout while every connection is refused makes the load fail, which
        // shows the leaderboard's own retry panel.
        offline(() -> {
            choose(board, 201);
            return null;
        });
        assertEquals(View.VISIBLE, retryPanel(board).getVisibility());
        // The retry tap happens after offline() has restored the proxy selector, so the reload
        // succeeds and the tabs come back.
        tap(retryPanel(board).findViewById(R.id.retryButton));
        assertEquals(View.GONE, retryPanel(board).getVisibility());
        assertTrue(shown(board.getWindow().getDecorView(), R.id.tabViewLayout));
    }

    @Test
    public void pencilOnOwnRowEditsTheScoreAndTheLeaderboardShowsTheNewOne() throws Exception {
        JsonNode me = account("Gil");
        JsonNode other = account("Hal");
        // Hal's higher score puts Gil's own row second, so the check on row 0 confirms that
        // another user's row has no pencil.
        submit(other, 111, 1, "400000", "", 0, false);
        // The comment and the favourite flag are posted so that the edit screen can be checked for
        // prefilled values.
        submit(me, 111, 1, "300000", "first go", 0, true);
        signIn(me);
        ActivityController<MainActivity> main = startMain();

        FragmentLeaderboardsTabHost board = openLeaderboard(111, 1);
        RecyclerView list = list(fragment(board, FragmentLeaderboards.class));
        assertFalse(shown(row(list, 0), R.id.editImageview));
        View mine = row(list, 1);
        assertEquals(name(me), text(mine, R.id.userNameTxt));
        tap(mine.findViewById(R.id.editImageview));
        SaveWorkoutActivity save = Host.next();
        assertEquals("300000", text(save, R.id.scoreEditTxt));
        assertEquals("first go", text(save, R.id.commentsEditTxt));
        type(save, R.id.scoreEditTxt, "500000");
        tap(save, R.id.button_submit);
        assertTrue(save.isFinishing());
        // Saving from the edit screen also closes the leaderboard. The resumed main screen then
        // opens a fresh one on the same workout.
        assertTrue(board.isFinishing());

        board = showAgain(main);
        assertEquals(111, selectedWorkout(board));
        list = list(fragment(board, FragmentLeaderboards.class));
        assertEquals(name(me), text(row(list, 0), R.id.userNameTxt));
        assertEquals("500000", text(row(list, 0), R.id.pointsTxt));
        assertEquals(name(other), text(row(list, 1), R.id.userNameTxt));
    }

    @Test
    public void backUpAndLogoutCloseTheLeaderboard() throws Exception {
        JsonNode me = account("Ida");
        submit(me, 201, 2, "10", "", 0, false);
        signIn(me);

        FragmentLeaderboardsTabHost board = openLeaderboard(201, 2);
        board.onBackPressed();
        assertTrue(board.isFinishing());

        board = openLeaderboard(201, 2);
        shadowOf(board).clickMenuItem(android.R.id.home);
        assertTrue(board.isFinishing());

        board = openLeaderboard(201, 2);
        // Only the action string is sent, and the board finishes on that broadcast.
        board.sendBroadcast(new Intent("ACTION_LOGOUT"));
        Host.settle();
        assertTrue(board.isFinishing());

        // Closed while its workouts load: the loading dialog goes with the screen.
        ActivityController<FragmentLeaderboardsTabHost> closing =
                Robolectric.buildActivity(FragmentLeaderboardsTabHost.class).setup();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        closing.pause().stop().destroy();
        assertFalse(loading.isShowing());
        // Work still queued for the destroyed screen is run here, inside this test.
        Host.settle();
    }

    /** The user ids of the answer's rows that belong to the given accounts, in answer order. */
    private static List<String> order(JsonNode answer, JsonNode... accounts) {
        // Rows from accounts of other tests are skipped, while the server's order is kept for the
        // given ones.
        List<String> ids = new ArrayList<>();
        for (JsonNode a : accounts) {
            ids.add(a.get("user").get("user_id").asText());
        }
        List<String> order = new ArrayList<>();
        for (JsonNode user : answer.get("data").get("workouts").get(0).get("users")) {
            if (ids.contains(user.get("user_id").asText())) {
                order.add(user.get("user_id").asText());
            }
        }
        return order;
    }

    private static String id(JsonNode account) {
        return account.get("user").get("user_id").asText();
    }

    @Test
    public void serverRanksTimesAscendingRepsDescendingAndPagesWithTotalCount() throws Exception {
        JsonNode slow = account("Slow");
        JsonNode fast = account("Fast");
        JsonNode mid = account("Mid");
        // Time scores such as "07.05" rank lowest first: fast, then mid, then slow.
        submit(slow, 112, 1, "09.30", "", 0, false);
        submit(fast, 112, 1, "07.05", "", 0, false);
        submit(mid, 112, 1, "08.59", "", 0, false);
        JsonNode time = call("GET", "service/workouts/search?workout_id=112&location_id=1&start=0&rows=1000",
                token(slow), null);
        assertEquals(Arrays.asList(id(fast), id(mid), id(slow)), order(time, slow, fast, mid));

        // Rep counts on workout 121 rank highest first: 50, 40, 30.
        submit(mid, 121, 1, "40", "", 0, false);
        submit(slow, 121, 1, "30", "", 0, false);
        submit(fast, 121, 1, "50", "", 0, false);
        JsonNode reps = call("GET", "service/workouts/search?workout_id=121&location_id=1&start=0&rows=1000",
                token(slow), null);
        assertEquals(Arrays.asList(id(fast), id(mid), id(slow)), order(reps, slow, fast, mid));

        // header.count must equal the full row count even when the request asks for fewer rows.
        int total = reps.get("data").get("workouts").get(0).get("users").size();
        assertEquals(total, reps.get("header").get("count").asInt());
        // start is a zero-based offset. With start=1 and rows=1, the answer holds exactly the
        // second row of the full ranking, and the test compares that row's user id.
        JsonNode second = call("GET", "service/workouts/search?workout_id=121&location_id=1&start=1&rows=1",
                token(slow), null);
        assertEquals(String.valueOf(total), second.get("header").get("count").asText());
        assertEquals(1, second.get("data").get("workouts").get(0).get("users").size());
        assertEquals(reps.get("data").get("workouts").get(0).get("users").get(1).get("user_id"),
                second.get("data").get("workouts").get(0).get("users").get(0).get("user_id"));
    }
}
