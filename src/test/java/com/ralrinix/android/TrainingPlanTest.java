/*
 * Checks the training plan screens against the live service: each test signs up a user with
 * newUser, may record a purchase on the server, opens the plan list through the More tab and walks
 * into detail screens with openRow. Tests read the screens through row, text and titles, then
 * compare them with answers from call(). Purchases run against BillingServiceStandIn, and Forged
 * below replaces it to show that a purchase whose signature fails verification is neither recorded
 * nor restored. Later steps often depend on earlier ones, such as a recorded purchase moving a
 * plan from the Available tab to the Purchased tab.
 */
package com.ralrinix.android;

import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.afollestad.materialdialogs.DialogAction;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.fasterxml.jackson.databind.JsonNode;
import com.ralrinix.android.activity.AvailablePlanActivity;
import com.ralrinix.android.activity.ExercisesDetailActivity;
import com.ralrinix.android.activity.ExercisesSelectionActivity;
import com.ralrinix.android.activity.MainActivity;
import com.ralrinix.android.activity.PurchasedPlanActivity;
import com.ralrinix.android.activity.TrainingPlanActivity;
import com.ralrinix.android.activity.YouTubeVideoPlayerActivity;
import com.ralrinix.android.adapter.TrainingPlanWorkoutAdapter;
import com.ralrinix.android.fragments.FragmentTrainingAvailable;
import com.ralrinix.android.fragments.FragmentTrainingPlanDescription;
import com.ralrinix.android.fragments.FragmentTrainingPlanVideo;
import com.ralrinix.android.fragments.FragmentTrainingPlanWorkouts;
import com.ralrinix.android.fragments.FragmentTrainingPurchased;
import com.ralrinix.android.model.WODWorkoutList;
import com.ralrinix.android.util.IabHelper;
import com.ralrinix.android.util.IabResult;
import com.ralrinix.android.util.Purchase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.billing.BillingServiceStandIn;
import stubs.host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Training plans: the More screen's row, the Purchased and Available tabs, a plan's detail
 * screens, buying and restoring through the billing stand-in, and completing a plan's workouts.
 */
public class TrainingPlanTest extends AppTest {

    /**
     * Id of the plan the tests buy; the server lists it first among available plans, titled
     * "4-Week Strength Builder".
     */
    private static final String STRENGTH = "plan_strength_4wk";

    /** Signs up a user and keeps their session, as a login would. */
    private static String newUser(String name) throws Exception {
        // The name argument only makes the email unique; every user gets the same display name.
        String token = registerAccount(newEmail(name), "Pat").get("token").asText();
        storeSession(token);
        return token;
    }

    /** Records a bought plan on the server, as the app does after a purchase. */
    private static void recordPurchase(String token, String planId) throws Exception {
        // The id field is a JSON array of plan ids, and the header code is checked here so a
        // failed setup stops the test at once rather than at a later, misleading assertion.
        JsonNode answer = call("POST", "service/training_plans/insertPurchasedTraining", token,
                "{\"id\":[\"" + planId + "\"]}");
        assertEquals("200", answer.get("header").get("code").asText());
    }

    /** More tab of the main screen, then its Training Plans row. */
    private static TrainingPlanActivity openPlans() {
        MainActivity main = Host.open(MainActivity.class);
        ((AHBottomNavigation) main.findViewById(R.id.bottom_navigation)).setCurrentItem(4);
        Host.settle();
        tap(main, R.id.trainingPlansLayout);
        return Host.next();
    }

    private static RecyclerView list(View root) {
        return root.findViewById(R.id.cardList);
    }

    private static List<String> titles(RecyclerView list, int id) {
        List<String> titles = new ArrayList<>();
        // Titles come back in adapter order, one per row, so list equality also checks the order
        // the server sent.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            titles.add(text(row(list, i), id));
        }
        return titles;
    }

    private static <T extends Activity> T openRow(RecyclerView list, int position) {
        tap(row(list, position));
        return Host.next();
    }

    /** The detail screen's last row: the footer with its submit button, when shown. */
    private static Button footer(ExercisesDetailActivity detail) {
        RecyclerView list = list(detail.getWindow().getDecorView());
        // The footer is the last adapter position, count minus one; when that row has no submit
        // button the lookup yields null, which the last test uses to show the footer is absent
        // outside plan mode.
        return row(list, list.getAdapter().getItemCount() - 1).findViewById(R.id.button_submit);
    }

    private static JsonNode plansOnServer(String token) throws Exception {
        // The data object holds the purchased_plans and available_plans arrays read by the tests.
        return call("GET", "service/training_plans/getTrainingPlans", token, null).get("data");
    }

    @Test
    public void moreRowShowsPurchasedAndAvailableTabsFromServer() throws Exception {
        newUser("tabs");
        TrainingPlanActivity plans = openPlans();

        // Arriving through the More row sets isFromTrainingPlans, the flag the detail screen's
        // footer later depends on.
        assertTrue(prefs().getBoolean("isFromTrainingPlans", false));
        View purchased = fragment(plans, FragmentTrainingPurchased.class).getView();
        assertEquals(View.VISIBLE, purchased.findViewById(R.id.noWorkoutsLayout).getVisibility());
        assertEquals("You have not purchased any training plans yet.", text(purchased, R.id.noWorkoutLabel));
        RecyclerView available = list(fragment(plans, FragmentTrainingAvailable.class).getView());
        assertEquals(Arrays.asList("4-Week Strength Builder", "6-Week Engine", "Mobility Reset"),
                titles(available, R.id.title));
        // Row 0 of the available list is the plan at index 0 of the server's available_plans, here
        // priced at $9.99.
        assertEquals("$9.99", text(row(available, 0), R.id.priceLabel));
    }

    @Test
    public void failedLoadShowsRetryWhichLoadsThePlans() throws Exception {
        String token = newUser("retry");
        // Only the first load runs offline; the purchase is recorded afterwards, so the retry
        // showing it proves the retry fetches again instead of redisplaying old data.
        TrainingPlanActivity plans = offline(() -> Host.open(TrainingPlanActivity.class));
        assertEquals(View.VISIBLE, plans.findViewById(R.id.retryLayout).getVisibility());
        assertEquals(View.GONE, plans.findViewById(R.id.tabViewLayout).getVisibility());

        recordPurchase(token, STRENGTH);
        tap(plans, R.id.retryButton);
        assertEquals(View.GONE, plans.findViewById(R.id.retryLayout).getVisibility());
        RecyclerView purchased = list(fragment(plans, FragmentTrainingPurchased.class).getView());
        assertEquals(Arrays.asList("4-Week Strength Builder"), titles(purchased, R.id.title));
    }

    @Test
    public void availablePlanShowsDetailsWorkoutsAndVideo() throws Exception {
        String token = newUser("detail");
        TrainingPlanActivity plans = openPlans();
        AvailablePlanActivity detail = openRow(list(fragment(plans, FragmentTrainingAvailable.class).getView()), 0);

        assertNotNull(((ImageView) detail.findViewById(R.id.workoutImage)).getDrawable());
        assertEquals("4-Week Strength Builder", text(detail, R.id.name));
        // Expected text is the server's members_count followed by " Members", read live so the
        // count is not hard-coded.
        assertEquals(plansOnServer(token).get("available_plans").get(0).get("members_count").asText() + " Members",
                text(detail, R.id.membersCount));
        assertEquals("$9.99", text(detail, R.id.purchaseButton));
        TabLayout tabs = detail.findViewById(R.id.tabs);
        assertEquals(3, tabs.getTabCount());
        assertEquals("Four weeks of squats, pulls and presses.",
                text(fragment(detail, FragmentTrainingPlanDescription.class).getView(), R.id.description));
        RecyclerView workouts = list(fragment(detail, FragmentTrainingPlanWorkouts.class).getView());
        assertTrue(workouts.getAdapter() instanceof TrainingPlanWorkoutAdapter);
        assertEquals(Arrays.asList("Week 1", "Week 2"), titles(workouts, R.id.name));

        // Tab 2 is the video tab; settling after selecting it creates the fragment's view before
        // it is tapped.
        tabs.getTabAt(2).select();
        Host.settle();
        tap(fragment(detail, FragmentTrainingPlanVideo.class).getView().findViewById(R.id.youtube_view));
        Activity player = Host.next();
        assertTrue(player instanceof YouTubeVideoPlayerActivity);
        assertEquals("stubPlanSt1", player.getIntent().getStringExtra("VIDEOID"));

        // A plan without an image shows the app's logo.
        AvailablePlanActivity noImage = openRow(list(fragment(plans, FragmentTrainingAvailable.class).getView()), 2);
        assertEquals("Mobility Reset", text(noImage, R.id.name));
        assertNotNull(loaded(noImage.findViewById(R.id.workoutImage)));
        assertEquals(View.GONE, noImage.findViewById(R.id.progressBarWorkout).getVisibility());
    }

    @Test
    public void buyingWithUnpaidBillingFailsAndRecordsNothing() throws Exception {
        String token = newUser("buy");
        TrainingPlanActivity plans = openPlans();
        AvailablePlanActivity detail = openRow(list(fragment(plans, FragmentTrainingAvailable.class).getView()), 0);

        // With the default billing the buy fails at once: an error dialog, the screen stays open,
        // PendingPlanID stays empty and the server still lists the plan as available.
        tap(detail, R.id.purchaseButton);
        assertEquals("Transaction failed! Please try again", dialogMessage());
        assertFalse(detail.isFinishing());
        assertEquals("", prefs().getString("PendingPlanID", ""));
        assertEquals(0, plansOnServer(token).get("purchased_plans").size());
        assertEquals(STRENGTH, plansOnServer(token).get("available_plans").get(0).get("id").asText());
    }

    @Test
    public void restoreWithNothingOwnedSaysSoAfterConfirming() throws Exception {
        newUser("restore");
        TrainingPlanActivity plans = openPlans();

        // clickMenuItem returns true only when the menu item was handled; restore first asks for
        // confirmation and checks for owned purchases only after the positive press.
        assertTrue(shadowOf(plans).clickMenuItem(R.id.restore));
        Host.settle();
        assertEquals("Are you sure you want to restore your purchases from the store?", dialogMessage());
        press(DialogAction.POSITIVE);
        assertEquals("No purchases available to be restored", dialogMessage());
    }

    @Test
    public void boughtPlanOpensItsGroupsAndTheirWorkouts() throws Exception {
        recordPurchase(newUser("bought"), STRENGTH);
        TrainingPlanActivity plans = openPlans();
        RecyclerView purchased = list(fragment(plans, FragmentTrainingPurchased.class).getView());
        assertEquals(Arrays.asList("4-Week Strength Builder"), titles(purchased, R.id.title));
        // Buying removes the plan from the Available tab, so its count drops from three to two.
        assertEquals(2, list(fragment(plans, FragmentTrainingAvailable.class).getView()).getAdapter().getItemCount());

        PurchasedPlanActivity plan = openRow(purchased, 0);
        RecyclerView groups = list(plan.getWindow().getDecorView());
        assertEquals(Arrays.asList("Week 1", "Week 2"), titles(groups, R.id.title));

        // Week 2 opens the detail screen directly, titled with its single day, while Week 1 opens
        // a selection screen instead.
        Activity single = openRow(groups, 1);
        assertTrue(single instanceof ExercisesDetailActivity);
        assertEquals("Week 2 day 1", single.getTitle().toString());

        ExercisesSelectionActivity selection = openRow(groups, 0);
        // The selection screen receives the whole group as the serializable extra wodWorkoutLists.
        assertEquals("Week 1", ((WODWorkoutList) selection.getIntent()
                .getSerializableExtra("wodWorkoutLists")).getWorkout_name());
        // In the selection list row 2 is "Week 1 day 2", so list positions are not day numbers.
        Activity chosen = openRow(list(selection.getWindow().getDecorView()), 2);
        assertTrue(chosen instanceof ExercisesDetailActivity);
        assertEquals("Week 1 day 2", chosen.getTitle().toString());
    }

    @Test
    public void completingPlanWorkoutClosesPlanScreensAndShowsItCompleted() throws Exception {
        String token = newUser("complete");
        recordPurchase(token, STRENGTH);
        TrainingPlanActivity plans = openPlans();
        PurchasedPlanActivity plan = openRow(list(fragment(plans, FragmentTrainingPurchased.class).getView()), 0);
        RecyclerView groups = list(plan.getWindow().getDecorView());
        // Before completion the Week 2 group shows no check mark.
        assertEquals(View.INVISIBLE, row(groups, 1).findViewById(R.id.checkImageview).getVisibility());
        ExercisesDetailActivity detail = openRow(groups, 1);
        // Kept to show later that completing a workout replaces the Purchased fragment rather than
        // reusing it.
        Fragment shown = fragment(plans, FragmentTrainingPurchased.class);

        // Completing from the footer finishes the detail and plan screens but keeps the plan list,
        // reloads its Purchased tab and sets the workout's status on the server to 1.
        tap(footer(detail));
        assertTrue(detail.isFinishing());
        assertTrue(plan.isFinishing());
        assertFalse(plans.isFinishing());
        assertNotSame(shown, fragment(plans, FragmentTrainingPurchased.class));
        JsonNode week2 = call("GET", "service/training_plans/purchasedTrainingPlan?id=" + STRENGTH, token, null)
                .get("data").get("workout_list").get(1);
        assertEquals(1, week2.get("workouts").get(0).get("status").asInt());

        PurchasedPlanActivity reopened = openRow(list(fragment(plans, FragmentTrainingPurchased.class).getView()), 0);
        RecyclerView reloaded = list(reopened.getWindow().getDecorView());
        // After reopening, only Week 2 carries the check mark, so completion is tracked per group.
        assertEquals(View.VISIBLE, row(reloaded, 1).findViewById(R.id.checkImageview).getVisibility());
        assertEquals(View.INVISIBLE, row(reloaded, 0).findViewById(R.id.checkImageview).getVisibility());
    }

    @Test
    public void playButtonOfBoughtPlanOpensVideoPlayer() throws Exception {
        recordPurchase(newUser("play"), STRENGTH);
        TrainingPlanActivity plans = openPlans();
        View card = row(list(fragment(plans, FragmentTrainingPurchased.class).getView()), 0);

        // The play button on a bought plan's card opens the same video as the available plan's
        // video tab.
        tap(card.findViewById(R.id.playButtonLayout));
        Activity player = Host.next();
        assertTrue(player instanceof YouTubeVideoPlayerActivity);
        assertEquals("stubPlanSt1", player.getIntent().getStringExtra("VIDEOID"));
    }

    @Test
    public void planGroupWithoutWorkoutsShowsTheLogo() throws Exception {
        // This plan has two groups, and the second has no workouts; its row shows the logo with
        // the progress bar hidden.
        recordPurchase(newUser("empty"), "plan_engine_6wk");
        TrainingPlanActivity plans = openPlans();
        PurchasedPlanActivity plan = openRow(list(fragment(plans, FragmentTrainingPurchased.class).getView()), 0);
        RecyclerView groups = list(plan.getWindow().getDecorView());
        assertEquals(Arrays.asList("Intervals", "Recovery week"), titles(groups, R.id.title));
        View empty = row(groups, 1);
        assertNotNull(loaded(empty.findViewById(R.id.workoutImageView)));
        assertEquals(View.GONE, empty.findViewById(R.id.progressBar).getVisibility());
    }

    @Test
    public void logoutClosesPlanScreens() throws Exception {
        recordPurchase(newUser("logout"), STRENGTH);
        TrainingPlanActivity plans = openPlans();
        // A plan screen closed while it loads takes its loading dialog along and fills nothing.
        tap(row(list(fragment(plans, FragmentTrainingPurchased.class).getView()), 0));
        // The tap only queues the plan screen's intent; building it with Robolectric from that
        // intent hands the lifecycle to the test, and setup() takes it from create through resume.
        ActivityController<PurchasedPlanActivity> closing = Robolectric.buildActivity(PurchasedPlanActivity.class,
                shadowOf(Host.app()).getNextStartedActivity()).setup();
        // Read straight after setup, before any settling, so this is the dialog shown while the
        // plan loads.
        Dialog loading = ShadowDialog.getLatestDialog();
        closing.pause().stop().destroy();
        assertFalse(loading.isShowing());
        // Settling after destroy lets the pending load answer arrive; the list staying GONE shows
        // the answer was dropped.
        Host.settle();
        assertEquals(View.GONE, closing.get().findViewById(R.id.cardList).getVisibility());

        PurchasedPlanActivity plan = openRow(list(fragment(plans, FragmentTrainingPurchased.class).getView()), 0);
        AvailablePlanActivity available = openRow(list(fragment(plans, FragmentTrainingAvailable.class).getView()), 0);

        // One ACTION_LOGOUT broadcast finishes the plan list and both plan screens opened from it.
        Host.app().sendBroadcast(new Intent("ACTION_LOGOUT"));
        Host.settle();
        assertTrue(plans.isFinishing());
        assertTrue(plan.isFinishing());
        assertTrue(available.isFinishing());
    }

    /** Billing that offers a buy intent and owns a purchase, signed by someone else. */
    public static class Forged extends BillingServiceStandIn.Unpaid {
        /**
         * Purchase data naming STRENGTH with purchase token "t"; the same data and signature are
         * used by the buy result and by the owned-purchase list.
         */
        static final String DATA = "{\"productId\":\"" + STRENGTH + "\",\"purchaseToken\":\"t\"}";
        static final String SIGNATURE = "Zm9yZ2Vk";

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) {
            Bundle reply = new Bundle();
            reply.putInt("RESPONSE_CODE", BillingServiceStandIn.BILLING_RESPONSE_RESULT_OK);
            reply.putParcelable("BUY_INTENT", PendingIntent.getActivity(Host.app(), 0, new Intent(),
                    PendingIntent.FLAG_IMMUTABLE));
            return reply;
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            // Appends to the parent's three lists at the same index so item, data and signature
            // stay aligned; this relies on those lists being present and mutable in the parent's
            // reply.
            Bundle reply = super.getPurchases(apiVersion, packageName, type, continuationToken);
            reply.getStringArrayList("INAPP_PURCHASE_ITEM_LIST").add(STRENGTH);
            reply.getStringArrayList("INAPP_PURCHASE_DATA_LIST").add(DATA);
            reply.getStringArrayList("INAPP_DATA_SIGNATURE_LIST").add(SIGNATURE);
            return reply;
        }

        static Intent result() {
            // Mimics the result intent of the purchase flow, with response code 0 and the forged
            // data and signature.
            return new Intent().putExtra("RESPONSE_CODE", 0)
                    .putExtra("INAPP_PURCHASE_DATA", DATA).putExtra("INAPP_DATA_SIGNATURE", SIGNATURE);
        }
    }

    @Test
    public void purchaseWhoseSignatureDoesNotVerifyNeverCounts() throws Exception {
        String token = newUser("forged");
        // Registered before any IabHelper is set up, so both this helper and the app's screens
        // reach Forged.
        BillingServiceStandIn.register(Host.app(), new Forged());
        // One-element arrays let the anonymous listener hand its results back to the test.
        final IabResult[] outcome = new IabResult[1];
        final Purchase[] bought = new Purchase[1];
        IabHelper helper = new IabHelper(Host.app(), Host.app().getString(R.string.baseEncodeKey));
        helper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                assertTrue(result.isSuccess());
            }
        });
        // Settling lets setup finish and its listener check success before the purchase flow
        // starts.
        Host.settle();
        helper.launchPurchaseFlow(Host.open(TrainingPlanActivity.class), STRENGTH, 10001,
                new IabHelper.OnIabPurchaseFinishedListener() {
                    @Override
                    public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
                        outcome[0] = result;
                        bought[0] = purchase;
                    }
                }, "");
        // Request code 10001 matches the launch, so the helper claims the result; verification
        // fails, no Purchase is passed and nothing is kept as owned.
        assertTrue(helper.handleActivityResult(10001, Activity.RESULT_OK, Forged.result()));
        assertFalse(outcome[0].isSuccess());
        assertEquals(IabHelper.IABHELPER_VERIFICATION_FAILED, outcome[0].getResponse());
        assertNull(bought[0]);
        assertTrue(helper.getAllPurchasedList().isEmpty());

        TrainingPlanActivity plans = openPlans();
        AvailablePlanActivity detail = openRow(list(fragment(plans, FragmentTrainingAvailable.class).getView()), 0);
        tap(detail, R.id.purchaseButton);
        // No dialog yet, because the buy intent succeeded and the screen waits for the activity
        // result.
        assertNull(dialogMessage());
        // Feeding the forged result to the detail screen gives the failure dialog and records
        // nothing; restore also finds nothing, since the owned purchase fails verification too.
        shadowOf(detail).callOnActivityResult(10001, Activity.RESULT_OK, Forged.result());
        Host.settle();
        assertEquals("Transaction failed! Please try again", dialogMessage());
        assertEquals(0, plansOnServer(token).get("purchased_plans").size());
        assertTrue(shadowOf(plans).clickMenuItem(R.id.restore));
        press(DialogAction.POSITIVE);
        assertEquals("No purchases available to be restored", dialogMessage());
    }

    @Test
    public void footerInPlanModeCompletesWithoutScoreAndShowsCompletedOnceDone() throws Exception {
        String token = newUser("footer");
        recordPurchase(token, STRENGTH);
        // Marks workout 1003 completed up front; the Week 2 detail then reads Completed and is
        // disabled, while a Week 1 workout still offers Complete Workout.
        call("POST", "service/training_plans/completeWorkout", token,
                "{\"id\":\"" + STRENGTH + "\",\"workout_id\":1003}");
        TrainingPlanActivity plans = openPlans();
        PurchasedPlanActivity plan = openRow(list(fragment(plans, FragmentTrainingPurchased.class).getView()), 0);
        RecyclerView groups = list(plan.getWindow().getDecorView());

        Button done = footer(openRow(groups, 1));
        assertEquals("Completed", done.getText().toString());
        assertFalse(done.isEnabled());
        ExercisesSelectionActivity selection = openRow(groups, 0);
        Button open = footer(openRow(list(selection.getWindow().getDecorView()), 1));
        assertEquals("Complete Workout", open.getText().toString());
        assertTrue(open.isEnabled());

        // commit writes at once, so the detail screen opened next reads the flag as false and
        // shows no submit button in its last row.
        prefs().edit().putBoolean("isFromTrainingPlans", false).commit();
        ExercisesDetailActivity outside = openRow(list(selection.getWindow().getDecorView()), 1);
        assertNull(footer(outside));
    }
}
