/*
 * Tests the home page's category tiles, the workout lists they open, and the workout detail screen
 * with its video, PDF and timer, all against the server's today response read through call. The
 * package-level static helpers are shared with WorkoutScoresTest: openMain logs a new account in,
 * todays fetches the server's data, and workout turns one of its entries into the WODWorkouts the
 * app is given. openDetail, openCard and openWorkout reach the detail screen by intent or by taps,
 * and rowTexts and rowTypes read a card list back for comparison. Host.next hands over each
 * started screen, and Host.advance moves the clock for the timer.
 */
package com.ralrinix.android;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.media.ToneGenerator;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.ralrinix.android.activity.ExercisesDetailActivity;
import com.ralrinix.android.activity.MainActivity;
import com.ralrinix.android.activity.PDFViewerActivity;
import com.ralrinix.android.activity.SaveWorkoutActivity;
import com.ralrinix.android.activity.TodayChallengesActivity;
import com.ralrinix.android.activity.TodayWorkoutsActivity;
import com.ralrinix.android.activity.YouTubeVideoPlayerActivity;
import com.ralrinix.android.model.WODWorkouts;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowToneGenerator;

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
 * Today's workouts from the home tiles, the workout detail screen with its video, PDF and timer.
 */
public class WorkoutsTest extends AppTest {

    /**
     * TILES, CATEGORIES and TILE_IMAGES are parallel: TILES[i] opens the list of category
     * CATEGORIES[i]. Category 5 is left out because its tile opens the challenges screen, which
     * has a test of its own.
     */
    static final int[] TILES = {R.id.category1Layout, R.id.category2Layout, R.id.category3Layout,
            R.id.category4Layout, R.id.category6Layout};
    static final int[] CATEGORIES = {1, 2, 3, 4, 6};
    private static final int[] TILE_IMAGES = {R.id.category1BGImageView, R.id.category2BGImageView,
            R.id.category3BGImageView, R.id.category4BGImageView, R.id.category6BGImageView};

    /**
     * Logs a new account in through a stored session and opens the main screen on its home tab.
     */
    static MainActivity openMain(String name) throws Exception {
        // storeSession runs before the screen opens, so MainActivity starts already logged in and
        // loads the home page.
        storeSession(registerAccount(newEmail(name), "Wes").get("token").asText());
        return Host.open(MainActivity.class);
    }

    /**
     * Today's categories at the user's first location, as the server has them.
     */
    static JsonNode todays() throws Exception {
        // Every call asks the server again; the data node is keyed by category number as a string,
        // "1" to "6".
        return call("GET", "service/workouts/today?categories=1,2,3,4,5,6&locid=1",
                prefs().getString("TOKEN", ""), null).get("data");
    }

    /**
     * Each row must have a TextView under textId; the texts come back in adapter order.
     */
    static List<String> rowTexts(Activity activity, int textId) {
        RecyclerView list = activity.findViewById(R.id.cardList);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            texts.add(((TextView) row(list, i).findViewById(textId)).getText().toString());
        }
        return texts;
    }

    static List<String> names(JsonNode workouts) {
        List<String> names = new ArrayList<>();
        for (JsonNode w : workouts) {
            names.add(w.get("name").asText());
        }
        return names;
    }

    /**
     * Taps the card of the named workout in the list screen and returns the detail screen.
     */
    static ExercisesDetailActivity openCard(Activity list, int textId, String name) {
        // The name must be in the list, since indexOf gives -1 otherwise and that becomes the row
        // position.
        int position = rowTexts(list, textId).indexOf(name);
        tap(row(list.findViewById(R.id.cardList), position));
        return Host.next();
    }

    /**
     * From the home page: a category tile, then the named workout's card.
     */
    static ExercisesDetailActivity openWorkout(Activity main, int tile, String name) {
        tap(main, tile);
        // A tile opens a list screen, which Host.next returns and whose cards are matched by their
        // title text.
        return openCard(Host.next(), R.id.title, name);
    }

    /**
     * The server's workout of today, as the app reads it, changed by the caller before use.
     */
    static WODWorkouts workout(String category, int index, String field, String value) throws Exception {
        // The node comes from a fresh todays() response, so a changed field stays in the returned
        // object and never reaches the server; put stores the value as a string.
        ObjectNode node = (ObjectNode) todays().get(category).get("workouts").get(index);
        if (field != null) {
            node.put(field, value);
        }
        // Unknown properties are ignored, so server fields with no counterpart in WODWorkouts
        // don't stop the conversion.
        return new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
                .treeToValue(node, WODWorkouts.class);
    }

    /**
     * history sets isFromWorkoutHistory, which the tests use to open the detail screen in history
     * mode.
     */
    static ExercisesDetailActivity openDetail(WODWorkouts workout, boolean history) {
        return Host.open(new Intent(Host.app(), ExercisesDetailActivity.class)
                .putExtra("wodWorkouts", workout).putExtra("isFromWorkoutHistory", history));
    }

    static List<Integer> rowTypes(Activity detail) {
        RecyclerView.Adapter<?> adapter = ((RecyclerView) detail.findViewById(R.id.cardList)).getAdapter();
        List<Integer> types = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // The view type is read for each adapter position, so rows that are not laid out are
            // counted too.
            types.add(adapter.getItemViewType(i));
        }
        return types;
    }

    @Test
    public void homeTilesOpenTheirCategorysWorkoutsOrTheNoneFoundText() throws Exception {
        MainActivity main = openMain("tiles");
        JsonNode today = todays();
        for (int image : TILE_IMAGES) {
            // Each tile's background image must have been loaded.
            assertNotNull(loaded(main.findViewById(image)));
        }
        for (int i = 0; i < TILES.length; i++) {
            // Each tile's list shows the category alias as its title and the category's workout
            // names in server order.
            tap(main, TILES[i]);
            TodayWorkoutsActivity list = Host.next();
            JsonNode category = today.get(String.valueOf(CATEGORIES[i]));
            assertEquals(category.get("alias").asText(), list.getTitle().toString());
            assertEquals(names(category.get("workouts")), rowTexts(list, R.id.title));
        }

        // Every category at the stand-in's default location has a workout today, so the empty
        // list is given as a tile gives it.
        TodayWorkoutsActivity empty = Host.open(new Intent(Host.app(), TodayWorkoutsActivity.class)
                .putExtra("wodWorkoutLists", new ArrayList<WODWorkouts>()).putExtra("workoutTitle", "Strength"));
        // With an empty list the no-workouts layout shows, and its label is built from
        // workoutTitle.
        assertEquals(View.VISIBLE, empty.findViewById(R.id.noWorkoutsLayout).getVisibility());
        assertEquals("No Strength found!", text(empty, R.id.noWorkoutLabel));
    }

    @Test
    public void retryReloadsTheHomePageAfterAFailedLoad() throws Exception {
        storeSession(registerAccount(newEmail("retry"), "Rae").get("token").asText());
        // The main screen opens with the network down, so its home page load fails and only the
        // retry layout shows.
        MainActivity main = offline(() -> Host.open(MainActivity.class));
        assertEquals(View.VISIBLE, main.findViewById(R.id.retryLayout).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.workoutBaseLayout).getVisibility());

        // With the network back, retry hides the retry layout and loads the tiles, so category 1's
        // title matches the server alias.
        tap(main, R.id.retryButton);
        assertEquals(View.GONE, main.findViewById(R.id.retryLayout).getVisibility());
        assertEquals(todays().get("1").get("alias").asText(), text(main, R.id.category1TitleTextView));
    }

    @Test
    public void challengesTileOpensCategoryFiveChallenges() throws Exception {
        MainActivity main = openMain("challenges");
        JsonNode challenges = todays().get("5");
        // Category 5 opens TodayChallengesActivity rather than the workout list.
        tap(main, R.id.category5Layout);
        TodayChallengesActivity list = Host.next();
        assertEquals(challenges.get("alias").asText(), list.getTitle().toString());
        assertEquals(names(challenges.get("workouts")), rowTexts(list, R.id.title));
    }

    @Test
    public void workoutCardOpensDetailWithVideoDescriptionExercisesAndSubmitRows() throws Exception {
        ExercisesDetailActivity detail = openWorkout(openMain("detail"), R.id.category2Layout, "fran");
        assertEquals("Fran", detail.getTitle().toString());
        // Row 1 holds the overview, rows 2 and 4 the exercises, row 3 the text between them and
        // row 5 the submit button.
        assertEquals(Arrays.asList(4, 3, 0, 1, 0, 2), rowTypes(detail));
        RecyclerView list = detail.findViewById(R.id.cardList);
        assertEquals("21-15-9 for time.", ((TextView) row(list, 1).findViewById(R.id.overviewTxt)).getText().toString());
        assertEquals("Thruster", ((TextView) row(list, 2).findViewById(R.id.title)).getText().toString());
        assertEquals("Then", ((TextView) row(list, 3).findViewById(R.id.title)).getText().toString());
        assertEquals("Pull-up", ((TextView) row(list, 4).findViewById(R.id.title)).getText().toString());
        assertEquals("Submit Score", ((TextView) row(list, 5).findViewById(R.id.button_submit)).getText().toString());

        // An exercise that the server sends without a type is drawn as an exercise card.
        WODWorkouts untyped = workout("2", 0, null, null);
        // Clearing the first exercise's type leaves the row types and the Thruster card as they
        // were.
        untyped.getExercises().get(0).setType(null);
        detail = openDetail(untyped, false);
        assertEquals(Arrays.asList(4, 3, 0, 1, 0, 2), rowTypes(detail));
        assertEquals("Thruster", text(row(detail.findViewById(R.id.cardList), 2), R.id.title));
    }

    @Test
    public void videoRowAndExerciseVideoButtonOpenThePlayerWithTheVideoId() throws Exception {
        ExercisesDetailActivity detail = openWorkout(openMain("video"), R.id.category2Layout, "fran");
        RecyclerView list = detail.findViewById(R.id.cardList);

        // Row 0 starts the player with the workout's video id as VIDEOID.
        tap(row(list, 0));
        YouTubeVideoPlayerActivity player = Host.next();
        assertEquals("stubFran001", player.getIntent().getStringExtra("VIDEOID"));
        assertTrue(shownTexts(player.getWindow().getDecorView()).contains("YouTube video stubFran001"));

        // An exercise's own video button starts the player with that exercise's id.
        tap(row(list, 2).findViewById(R.id.youTubeButtonImageView));
        assertEquals("stubThrust1", Host.<Activity>next().getIntent().getStringExtra("VIDEOID"));

        // A video that is not on YouTube keeps its row, so no exercise row is lost; it plays nothing.
        ExercisesDetailActivity other = openDetail(workout("2", 0, "workout_video_url", "https://example.com/fran.mp4"), false);
        assertEquals(Arrays.asList(4, 3, 0, 1, 0, 2), rowTypes(other));
        tap(row(other.findViewById(R.id.cardList), 0));
        assertNull(Host.next());
    }

    /**
     * Collects the text of every TextView in the tree by recursion, visible or not; views that are
     * neither TextView nor ViewGroup add nothing.
     */
    private static List<String> shownTexts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                texts.addAll(shownTexts(((android.view.ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    @Test
    public void pdfOpensAViewerAppOrTheInAppViewerAndInvalidUrlsAreRefused() throws Exception {
        ExercisesDetailActivity detail = openWorkout(openMain("pdf"), R.id.category1Layout, "back squat 5x5");
        RecyclerView list = detail.findViewById(R.id.cardList);
        // A viewer app is installed for the workout's PDF only.
        shadowOf(Host.app()).checkActivities(true);
        ResolveInfo viewer = new ResolveInfo();
        viewer.activityInfo = new ActivityInfo();
        viewer.activityInfo.packageName = "com.example.pdf";
        viewer.activityInfo.name = "com.example.pdf.Viewer";
        // The viewer matches only this exact address and MIME type; the second PDF matches nothing
        // and falls back to the in-app viewer.
        shadowOf(Host.app().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW)
                .setDataAndType(Uri.parse("https://example.com/pdf/back-squat.pdf"), "application/pdf"), viewer);

        tap(row(list, 0).findViewById(R.id.pdfViewImageView));
        // The workout's PDF goes to the viewer app as a VIEW intent with the PDF type.
        Intent opened = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://example.com/pdf/back-squat.pdf", opened.getDataString());
        assertEquals("application/pdf", opened.getType());

        tap(row(list, 1).findViewById(R.id.pdfViewImageView));
        PDFViewerActivity inApp = Host.next();
        assertEquals("https://example.com/pdf/squat-movement.pdf", inApp.getIntent().getStringExtra("pdf"));
        assertFalse(inApp.isFinishing());

        // A value that isn't an address gives a toast instead of opening anything.
        ExercisesDetailActivity invalid = openDetail(workout("1", 0, "workout_pdf", "not a url"), false);
        tap(row(invalid.findViewById(R.id.cardList), 0).findViewById(R.id.pdfViewImageView));
        assertEquals("Invalid document format", ShadowToast.getTextOfLatestToast());
        // The in-app viewer finishes at once when given a file address.
        PDFViewerActivity file = Host.open(new Intent(Host.app(), PDFViewerActivity.class).putExtra("pdf", "file:///sdcard/a.pdf"));
        assertTrue(file.isFinishing());
    }

    @Test
    public void timerCountsDownThenRunsAndAsksBeforeSavingOrLeaving() throws Exception {
        ExercisesDetailActivity detail = openWorkout(openMain("timer"), R.id.category2Layout, "fran");
        // The countdown length comes from the workout's start_workout_time, in seconds.
        int seconds = Integer.parseInt(todays().get("2").get("workouts").get(0).get("start_workout_time").asText());

        tap(detail, R.id.btnStart);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.countDownTimerLayout).getVisibility());
        // The countdown shows as 00:ss, so 10 seconds reads 00:10.
        assertEquals(String.format("00:%02d", seconds), text(detail, R.id.countDownTimerTxt));
        Host.advance(seconds * 1000L);
        assertEquals(View.GONE, detail.findViewById(R.id.countDownTimerLayout).getVisibility());
        // The tones played at the start and the end of the countdown are checked by their types.
        List<ShadowToneGenerator.Tone> tones = ShadowToneGenerator.getPlayedTones();
        assertEquals(44, tones.get(0).type());
        assertEquals(ToneGenerator.TONE_SUP_ERROR, tones.get(tones.size() - 1).type());
        // Half a second past the countdown's end the stopwatch is running and reads a little over
        // one second.
        Host.advance(1500);
        assertTrue(detail.isTimerRunning());
        assertTrue(text(detail, R.id.timerTxtView).startsWith("00:00:01."));

        tap(detail, R.id.btnStart);
        assertEquals("Have you completed this workout?", dialogMessage());
        // Declining the completion question keeps the stopwatch going.
        press(DialogAction.NEGATIVE);
        Host.advance(1000);
        assertTrue(text(detail, R.id.timerTxtView).startsWith("00:00:02."));

        detail.onBackPressed();
        assertEquals("Are you sure you want to abort the workout timer?", dialogMessage());
        // Declining to abort keeps the screen open.
        press(DialogAction.NEGATIVE);
        assertFalse(detail.isFinishing());

        tap(detail, R.id.btnStart);
        String shown = text(detail, R.id.timerTxtView);
        // The shown time is read before the save screen opens and is passed on with every dot
        // turned into a colon, so 00:00:05.12 arrives as 00:00:05:12; the stopwatch then resets.
        press(DialogAction.POSITIVE);
        SaveWorkoutActivity save = Host.next();
        assertEquals(shown.replace(".", ":"), save.getIntent().getStringExtra("workoutTime"));
        assertEquals(save.getMmSsSs(shown.replace(".", ":")), text(save, R.id.workoutTimeEditTxt));
        assertEquals(save.getMmSs(shown.replace(".", ":")), text(save, R.id.scoreEditTxt));
        assertEquals("00:00:00.00", text(detail, R.id.timerTxtView));

        tap(detail, R.id.btnStart);
        // The extra 100 ms takes the clock past the countdown into the stopwatch before the back
        // press, which then aborts and closes the screen.
        Host.advance(seconds * 1000L + 100);
        detail.onBackPressed();
        press(DialogAction.POSITIVE);
        assertTrue(detail.isFinishing());

        // A running stopwatch stops with its screen.
        ActivityController<ExercisesDetailActivity> closing =
                Robolectric.buildActivity(ExercisesDetailActivity.class, detail.getIntent()).setup();
        // A second screen is built from the same intent with its controller kept, so it can be
        // destroyed while its stopwatch runs.
        Host.settle();
        tap(closing.get(), R.id.btnStart);
        Host.advance(seconds * 1000L + 100);
        assertTrue(closing.get().isTimerRunning());
        closing.pause().stop().destroy();
        // After destroy, the shown time stays the same as the clock moves on.
        String last = text(closing.get(), R.id.timerTxtView);
        Host.advance(1000);
        assertEquals(last, text(closing.get(), R.id.timerTxtView));
    }
}
