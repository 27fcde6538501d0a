/*
 * Checks score entry and the workout screens' modes, comparing what the app shows and sends with
 * what the server returns through call and the shared helpers of WorkoutsTest. Scores are entered
 * through the picker dialog: pick taps a score field, takes the opened DialogFragment, presses its
 * keys by their button labels through the recursive press and then taps its OK button. footer
 * reads the submit button off the last row of a detail screen, and todaysWorkout reads a workout's
 * stored state back from the server after a save. Each test starts from a new account opened by
 * openMain, and the preferences it reads are the app's own.
 */
package com.ralrinix.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.fasterxml.jackson.databind.JsonNode;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.ralrinix.android.activity.ExercisesDetailActivity;
import com.ralrinix.android.activity.MainActivity;
import com.ralrinix.android.activity.SaveWorkoutActivity;
import com.ralrinix.android.activity.SubmitScorePopupActivity;
import com.ralrinix.android.fragments.FragmentCalendarWorkout;
import com.ralrinix.android.model.WODWorkouts;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

import stubs.host.Host;

import static com.ralrinix.android.WorkoutsTest.names;
import static com.ralrinix.android.WorkoutsTest.openCard;
import static com.ralrinix.android.WorkoutsTest.openDetail;
import static com.ralrinix.android.WorkoutsTest.openMain;
import static com.ralrinix.android.WorkoutsTest.openWorkout;
import static com.ralrinix.android.WorkoutsTest.rowTexts;
import static com.ralrinix.android.WorkoutsTest.rowTypes;
import static com.ralrinix.android.WorkoutsTest.todays;
import static com.ralrinix.android.WorkoutsTest.workout;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Saving a workout's score, the calendar of workouts, the score popup, and the rules the
 * workout screens follow in each mode.
 */
public class WorkoutScoresTest extends AppTest {

    /**
     * Looks up today's workout of the category by exact name; it returns null when none matches,
     * and every caller calls get on the result at once.
     */
    private static JsonNode todaysWorkout(String category, String name) throws Exception {
        for (JsonNode w : todays().get(category).get("workouts")) {
            if (w.get("name").asText().equals(name)) {
                return w;
            }
        }
        return null;
    }

    private static Button footer(Activity detail) {
        RecyclerView list = detail.findViewById(R.id.cardList);
        // The submit button sits on the last row, so this needs a non-empty list whose last row
        // holds button_submit; otherwise findViewById gives null.
        return row(list, list.getAdapter().getItemCount() - 1).findViewById(R.id.button_submit);
    }

    /** Taps the score field and presses the opened picker's keys, then its OK button. */
    private static void pick(FragmentActivity activity, int field, String keys) {
        tap(activity, field);
        // The picker is taken as the first fragment in the activity's manager, so this holds only
        // while the picker is the only fragment there.
        DialogFragment picker = (DialogFragment) activity.getSupportFragmentManager().getFragments().get(0);
        View keypad = picker.getDialog().getWindow().getDecorView();
        for (char key : keys.toCharArray()) {
            // A key with no visible button of that label fails the test, so keys must be written
            // as the keypad labels them.
            assertTrue(press(keypad, String.valueOf(key)));
        }
        tap(keypad.findViewById(R.id.done_button));
    }

    /**
     * Searches the view tree depth first and taps the first visible Button whose text equals key,
     * then stops; hidden buttons are passed over and false means no match anywhere.
     */
    private static boolean press(View view, String key) {
        if (view instanceof Button && view.isShown() && ((Button) view).getText().toString().equals(key)) {
            tap(view);
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (press(((ViewGroup) view).getChildAt(i), key)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void savingAScorePostsItClosesTheWorkoutScreensAndMarksTheWorkoutDone() throws Exception {
        MainActivity main = openMain("save");
        ExercisesDetailActivity detail = openWorkout(main, R.id.category2Layout, "cindy");
        tap(footer(detail));
        SaveWorkoutActivity save = Host.next();

        // Submitting with no score shows the validation dialog instead of posting anything.
        tap(save, R.id.button_submit);
        assertEquals("Please enter the valid score", dialogMessage());
        // The six keys end on a third decimal digit, which the stored score checked below, 12.34,
        // does not keep.
        pick(save, R.id.scoreEditTxt, "12.349");
        type(save, R.id.commentsEditTxt, "Felt strong");
        // Tapping the like image makes the score a favourite, stored below with is_favorite 1.
        tap(save, R.id.likeImage);
        // The current network is kept so it can be restored; clearing it makes the app report
        // itself offline.
        ConnectivityManager connectivity = (ConnectivityManager) save.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        tap(save, R.id.button_submit);
        assertEquals("Please check your WiFi / Mobile Data connection. You are offline", dialogMessage());
        // Nothing reached the server while offline: the workout's stored score is still empty.
        assertEquals("", todaysWorkout("2", "cindy").get("score").asText());

        shadowOf(connectivity).setActiveNetworkInfo(online);
        tap(save, R.id.button_submit);
        assertEquals("Workout submitted successfully", ShadowToast.getTextOfLatestToast());
        JsonNode stored = todaysWorkout("2", "cindy");
        // The record holds the chosen score, comment and favourite, and the detail screen closes
        // along with the save screen.
        assertEquals(1, stored.get("status").asInt());
        assertEquals("12.34", stored.get("score").asText());
        assertEquals("Felt strong", stored.get("comments").asText());
        assertEquals(1, stored.get("is_favorite").asInt());
        assertTrue(save.isFinishing());
        assertTrue(detail.isFinishing());
        // A successful save also leaves the isLeaderBoardRedirection preference set.
        assertTrue(prefs().getBoolean("isLeaderBoardRedirection", false));

        // The home page has reloaded: the workout now shows as done.
        ExercisesDetailActivity done = openWorkout(main, R.id.category2Layout, "cindy");
        // After the home page reloads, the workout's footer is disabled and labelled Completed.
        assertFalse(footer(done).isEnabled());
        assertEquals("Completed", footer(done).getText().toString());

        // Editing (as the leaderboard's edit button opens it) replaces the stored score.
        WODWorkouts edited = workout("2", 1, null, null);
        // workout reads the record afresh from the server, so it already carries the saved score
        // and comment that the edit screen shows.
        SaveWorkoutActivity edit = Host.open(new Intent(Host.app(), SaveWorkoutActivity.class)
                .putExtra("wodWorkouts", edited).putExtra("isFromEditScoreScreen", true));
        assertEquals("12.34", text(edit, R.id.scoreEditTxt));
        assertEquals("Felt strong", text(edit, R.id.commentsEditTxt));
        pick(edit, R.id.scoreEditTxt, "85");
        tap(edit, R.id.button_submit);
        // The key 85 is stored as 85.00, replacing 12.34.
        assertEquals("85.00", todaysWorkout("2", "cindy").get("score").asText());
        JsonNode history = call("GET", "service/workouts/recent", prefs().getString("TOKEN", ""), null);
        // The recent list still counts one entry: the edit changed the existing score rather than
        // adding another.
        assertEquals(1, history.get("header").get("count").asInt());
    }

    @Test
    public void calendarTabListsThePickedDaysWorkoutsAndOpensDoneOnesInHistoryMode() throws Exception {
        MainActivity main = openMain("calendar");
        String token = prefs().getString("TOKEN", "");
        // This score is posted before the calendar opens and carries no workout_date.
        call("POST", "service/workouts/submit_score", token, "{\"workout_id\":\"111\",\"score\":\"120\"}");
        ((AHBottomNavigation) main.findViewById(R.id.bottom_navigation)).setCurrentItem(1);
        Host.settle();
        // The calendar fragment is taken from the frame container so that its onDateSelected can
        // be called directly.
        FragmentCalendarWorkout calendar = (FragmentCalendarWorkout) main.getSupportFragmentManager().findFragmentById(R.id.frame);
        MaterialCalendarView calendarView = main.findViewById(R.id.calendarView);
        // The calendar opens on today and lists the same names the server's date filter gives for
        // today.
        assertEquals(CalendarDay.today(), calendarView.getSelectedDate());
        assertEquals(names(onDate(token, 0)), rowTexts(main, R.id.overviewTxt));

        // Ten days back has no workouts, so the empty layout replaces the list.
        calendar.onDateSelected(calendarView, day(-10), true);
        Host.settle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.noWorkoutsLayout).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.cardList).getVisibility());

        calendar.onDateSelected(calendarView, day(-1), true);
        Host.settle();
        assertEquals(names(onDate(token, -1)), rowTexts(main, R.id.overviewTxt));
        // front squat 3x3 opens in history mode with a two-row list, while helen opens without
        // that flag and marked as a calendar workout instead.
        ExercisesDetailActivity done = openCard(main, R.id.overviewTxt, "front squat 3x3");
        assertTrue(done.getIntent().getBooleanExtra("isFromWorkoutHistory", false));
        assertEquals(Arrays.asList(3, 0), rowTypes(done));
        ExercisesDetailActivity notDone = openCard(main, R.id.overviewTxt, "helen");
        assertFalse(notDone.getIntent().getBooleanExtra("isFromWorkoutHistory", false));
        assertTrue(notDone.getIntent().getBooleanExtra("isFromCalendarWorkout", false));
    }

    /**
     * Calendar.add rolls months and years over, so an offset of -1 on the first of a month gives
     * the last day of the month before.
     */
    private static CalendarDay day(int offset) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, offset);
        return CalendarDay.from(day);
    }

    private static JsonNode onDate(String token, int offset) throws Exception {
        // The date is formatted with Locale.US so its digits stay plain whatever the default
        // locale is; the result is the array under data.workout_list.
        String date = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(day(offset).getDate());
        return call("GET", "service/workouts/filter_workouts_with_date?date=" + date, token, null)
                .get("data").get("workout_list");
    }

    @Test
    public void scorePopupReturnsTheScoreAndRefusesAnEmptyOne() throws Exception {
        openMain("popup");
        // Category 1's first workout is read from the server and passed as the extra the popup
        // reads.
        Intent start = new Intent(Host.app(), SubmitScorePopupActivity.class).putExtra("wodWorkouts", workout("1", 0, null, null));
        SubmitScorePopupActivity popup = Host.open(start);
        assertEquals("Max Weight", text(popup, R.id.title_tx));
        // An empty score is refused with a dialog and the popup stays open.
        tap(popup, R.id.okButton);
        assertEquals("Please enter the valid score", dialogMessage());
        assertFalse(popup.isFinishing());

        // The typed score has spaces around it; the result comes back trimmed, as "140", with
        // RESULT_OK.
        type(popup, R.id.scoreEdt, " 140 ");
        tap(popup, R.id.okButton);
        assertTrue(popup.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(popup).getResultCode());
        assertEquals("140", shadowOf(popup).getResultIntent().getStringExtra("Score"));
    }

    @Test
    public void pickersAndTimerGiveTheScoreFormats() throws Exception {
        openMain("formats");
        SaveWorkoutActivity timed = Host.open(new Intent(Host.app(), SaveWorkoutActivity.class)
                .putExtra("wodWorkouts", workout("2", 0, null, null)));
        // Category 2's first workout is scored for time, in minutes and seconds.
        assertEquals("Score: For Time (mm.ss)", text(timed, R.id.scoreTxt));
        // The results fit the keys being read as hours, minutes and seconds from the right: 1, 05,
        // 75 is 65 minutes plus 75 seconds, shown as 66.15, and 135 is 1 minute 35 seconds, shown
        // as 01.35.
        pick(timed, R.id.scoreEditTxt, "10575");
        assertEquals("66.15", text(timed, R.id.scoreEditTxt));
        pick(timed, R.id.scoreEditTxt, "135");
        assertEquals("01.35", text(timed, R.id.scoreEditTxt));
        tap(timed, R.id.button_submit);
        // Only the second pick was submitted, so the server holds 01.35.
        assertEquals("01.35", todays().get("2").get("workouts").get(0).get("score").asText());
        // getMmSs takes h:mm:ss:hundredths: 1:02:03:45 is 62 minutes 3 seconds, and 0:59:59:50
        // rounds up to 60.00; getMmSsSs keeps the hundredths as a third part.
        assertEquals("62.03", timed.getMmSs("1:02:03:45"));
        assertEquals("60.00", timed.getMmSs("0:59:59:50"));
        assertEquals("62.03.45", timed.getMmSsSs("1:02:03:45"));

        SaveWorkoutActivity counted = Host.open(new Intent(Host.app(), SaveWorkoutActivity.class)
                .putExtra("wodWorkouts", workout("2", 1, null, null)));
        // Category 2's second workout takes a plain number: 7 becomes 7.00 and 4.35 stays as
        // keyed.
        pick(counted, R.id.scoreEditTxt, "7");
        assertEquals("7.00", text(counted, R.id.scoreEditTxt));
        pick(counted, R.id.scoreEditTxt, "4.35");
        assertEquals("4.35", text(counted, R.id.scoreEditTxt));

        SubmitScorePopupActivity popup = Host.open(new Intent(Host.app(), SubmitScorePopupActivity.class)
                .putExtra("wodWorkouts", workout("2", 0, null, null)));
        // In the popup, 1, 02, 05 comes back as 62.5, without padding the seconds.
        pick(popup, R.id.scoreEdt, "10205");
        tap(popup, R.id.okButton);
        assertEquals("62.5", shadowOf(popup).getResultIntent().getStringExtra("Score"));
    }

    @Test
    public void footerAndTimerFollowTheMode() throws Exception {
        openMain("modes");
        WODWorkouts fran = workout("2", 0, null, null);

        // Opened normally, the workout shows the timer and a Submit Score footer; in history mode
        // the timer is gone.
        ExercisesDetailActivity normal = openDetail(fran, false);
        assertEquals(View.VISIBLE, normal.findViewById(R.id.timerLayout).getVisibility());
        assertEquals("Submit Score", footer(normal).getText().toString());

        ExercisesDetailActivity history = openDetail(fran, true);
        assertEquals(View.GONE, history.findViewById(R.id.timerLayout).getVisibility());
        // These are the normal screen's row types without its last one.
        assertEquals(Arrays.asList(4, 3, 0, 1, 0), rowTypes(history));

        // A category 3 workout has only two rows and no footer, and a category 6 workout has no
        // timer and offers Complete Workout.
        ExercisesDetailActivity noScore = openDetail(workout("3", 0, null, null), false);
        assertEquals(Arrays.asList(3, 0), rowTypes(noScore));
        ExercisesDetailActivity untimed = openDetail(workout("6", 0, null, null), false);
        assertEquals(View.GONE, untimed.findViewById(R.id.timerLayout).getVisibility());
        assertEquals("Complete Workout", footer(untimed).getText().toString());

        // The training-plans flag is committed and stays set for the rest of this test: fran loses
        // its timer and offers Complete Workout, and the category 3 workout gains a third row.
        prefs().edit().putBoolean("isFromTrainingPlans", true).commit();
        ExercisesDetailActivity plan = openDetail(fran, false);
        assertEquals(View.GONE, plan.findViewById(R.id.timerLayout).getVisibility());
        assertEquals("Complete Workout", footer(plan).getText().toString());
        ExercisesDetailActivity planNoScore = openDetail(workout("3", 0, null, null), false);
        assertEquals(Arrays.asList(3, 0, 2), rowTypes(planNoScore));
    }
}
