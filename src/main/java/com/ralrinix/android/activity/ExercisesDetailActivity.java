/*
 * Shows one workout as a scrolling list of rows and runs a countdown followed by a stopwatch for
 * it. onCreate reads the workout from the launching intent and registers four broadcast receivers
 * that each just finish the screen. It also decides whether the timer panel is shown and builds
 * the row list the adapter renders. Tapping start when idle runs setCountDownTimer, whose onFinish
 * sets btnLock and starts posting updateTimerThread. While running, both the start button and back
 * pause the stopwatch and ask in a dialog, then either resume it or end it. btnLock is the shared
 * running flag, and timeSwap carries elapsed time across pauses.
 */
package com.ralrinix.android.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ralrinix.android.R;
import com.ralrinix.android.adapter.ExerciseDetailScreenAdapter;
import com.ralrinix.android.model.WODExercises;
import com.ralrinix.android.model.WODWorkouts;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class ExercisesDetailActivity extends AppCompatActivity {
    TextView timerTxtView;
    ImageView btnStart;
    /**
     * Length of the current run segment, measured from startTime and written by updateTimerThread;
     * pauseTimer folds it into timeSwap.
     */
    long timeInMilliseconds = 0L;
    /**
     * Total of the earlier run segments in milliseconds, grown by pauseTimer and zeroed only by
     * resetTimer.
     */
    long timeSwap = 0L;
    /**
     * Total elapsed time, which run turns into hundredths of a second before formatting.
     */
    long updatedTime = 0L;
    private long startTime = 0L;
    private TextView countDownTimerTxt;
    private RelativeLayout countDownTimerLayout;
    private CountDownTimer countDownTimer;
    private ToneGenerator toneGenerator;
    private Handler customHandler = new Handler();
    private WODWorkouts wodWorkouts;
    /**
     * True from the end of the countdown until the timer is stopped, and still true while paused
     * behind a dialog; it decides whether the start button and back pause the stopwatch or start a
     * countdown and leave.
     */
    private boolean btnLock = false;
    Typeface robotoCondensedBold;
    Typeface robotoCondensedRegular;
    private static final String PREFS_FILE = "WODGlobalPrefs";
    ExerciseDetailScreenAdapter detailScreenAdapter;
    /**
     * Each is registered in onCreate and unregistered in onDestroy; every one only finishes this
     * screen.
     */
    private BroadcastReceiver leaderboardMessageReceiver, logoutMessageReceiver, calendarWorkoutMessageReceiver, planCompletedMessageReceiver;
    boolean isFromCalendarWorkout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_exercises_detail);
        SharedPreferences pref = getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        IntentFilter intentFilterLeaderBoard = new IntentFilter();
        intentFilterLeaderBoard.addAction("ACTION_LEADERBOARD");
        leaderboardMessageReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                finish();
            }
        };
        registerReceiver(leaderboardMessageReceiver, intentFilterLeaderBoard);
        IntentFilter intentFilterPlanCompleted = new IntentFilter();
        intentFilterPlanCompleted.addAction("ACTION_PLAN_COMPLETED");
        planCompletedMessageReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                finish();
            }
        };
        registerReceiver(planCompletedMessageReceiver, intentFilterPlanCompleted);
        IntentFilter intentFilterCalendarWorkout = new IntentFilter();
        intentFilterCalendarWorkout.addAction("ACTION_CALENDAR");
        calendarWorkoutMessageReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                finish();
            }
        };
        registerReceiver(calendarWorkoutMessageReceiver, intentFilterCalendarWorkout);
        IntentFilter intentFilterLogout = new IntentFilter();
        intentFilterLogout.addAction("ACTION_LOGOUT");
        logoutMessageReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                finish();
            }
        };
        registerReceiver(logoutMessageReceiver, intentFilterLogout);
        robotoCondensedRegular = Typeface.createFromAsset(getResources().getAssets(), "RobotoCondensed-Regular.ttf");
        robotoCondensedBold = Typeface.createFromAsset(getResources().getAssets(), "RobotoCondensed-Bold.ttf");
        // The workout must be present, since its name, flags and lists are read below without a
        // null check.
        wodWorkouts = (WODWorkouts) getIntent().getSerializableExtra("wodWorkouts");
        boolean isFromWorkoutHistory = getIntent().getBooleanExtra("isFromWorkoutHistory", false);
        isFromCalendarWorkout = getIntent().getBooleanExtra("isFromCalendarWorkout", false);
        String title = wodWorkouts.getName();
        // Upper-cases only the first character, so "murph" becomes "Murph"; an empty name would
        // make substring throw.
        setTitle(title.substring(0, 1).toUpperCase() + title.substring(1));
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setContentInsetStartWithNavigation(0);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        timerTxtView = (TextView) findViewById(R.id.timerTxtView);
        countDownTimerTxt = (TextView) findViewById(R.id.countDownTimerTxt);
        countDownTimerLayout = (RelativeLayout) findViewById(R.id.countDownTimerLayout);
        RelativeLayout timerLayout = (RelativeLayout) findViewById(R.id.timerLayout);
        btnStart = (ImageView) findViewById(R.id.btnStart);
        timerTxtView.setTypeface(robotoCondensedBold);
        // The timer panel is hidden when the workout has no timer, the training-plans preference
        // is set, the screen was opened from history, or the status is 1; otherwise it is shown.
        if (!wodWorkouts.isTimer() || pref.getBoolean("isFromTrainingPlans", false) || isFromWorkoutHistory
                || wodWorkouts.getStatus().intValue() == 1) {
            timerLayout.setVisibility(View.GONE);
        } else {
            timerLayout.setVisibility(View.VISIBLE);
        }
        RecyclerView recList = (RecyclerView) findViewById(R.id.cardList);
        recList.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recList.setLayoutManager(llm);
        // Empty entries are placeholder rows (video, description, score) for the adapter
        List<WODExercises> modifiedExercises = new ArrayList<>(0);
        // The adapter makes row 0 its video row whenever the workout has a video URL.
        if (wodWorkouts.getWorkout_video_url() != null && !wodWorkouts.getWorkout_video_url().isEmpty()) {
            modifiedExercises.add(new WODExercises());
        }
        if (wodWorkouts.getDescription() != null && !wodWorkouts.getDescription().isEmpty()) {
            modifiedExercises.add(new WODExercises());
        }
        if (wodWorkouts.getExercises() != null && !wodWorkouts.getExercises().isEmpty()) {
            modifiedExercises.addAll(wodWorkouts.getExercises());
        }
        // Outside training plans, the trailing row is added only when not from history and the
        // scoring type is not "No Leaderboard", compared case-insensitively. Inside training plans
        // only the history check applies. For example, a workout with a video, a description and
        // three exercises, not from history and with leaderboard scoring, gives 1 + 1 + 3 + 1 = 6
        // rows.
        if (!pref.getBoolean("isFromTrainingPlans", false)) {
            if (!isFromWorkoutHistory && !wodWorkouts.getScoring_type()
                    .equalsIgnoreCase("No Leaderboard")) {
                modifiedExercises.add(new WODExercises());
            }
        } else {
            if (!isFromWorkoutHistory) {
                modifiedExercises.add(new WODExercises());
            }
        }
        // The two flags go to the adapter so it reads the same row layout that was built here.
        detailScreenAdapter = new ExerciseDetailScreenAdapter(modifiedExercises, wodWorkouts, this, isFromWorkoutHistory,
                isFromCalendarWorkout);
        recList.setAdapter(detailScreenAdapter);
    }

    /**
     * Does nothing unless running. It cancels the pending update, restores the start icon, lets
     * the screen sleep again and puts the placeholder text back; timeSwap is left for resetTimer
     * to clear.
     */
    public void stopTimer() {
        if (btnLock) {
            btnStart.setImageResource(R.drawable.start_timer);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            customHandler.removeCallbacks(updateTimerThread);
            btnLock = false;
            timerTxtView.setText(getResources().getString(R.string.timer));
        }
    }

    /**
     * Adds the current segment to the running total and stops reposting; btnLock stays true, so
     * the timer still counts as running. Each pause has to be followed by resumeTimer before the
     * next one, because the segment length stays in timeInMilliseconds.
     */
    public void pauseTimer() {
        timeSwap += timeInMilliseconds;
        customHandler.removeCallbacks(updateTimerThread);
    }

    /**
     * Starts a new segment at the current uptime; the next run adds timeSwap, so the display
     * continues from where it paused.
     */
    public void resumeTimer() {
        startTime = SystemClock.uptimeMillis();
        customHandler.postDelayed(updateTimerThread, 0);
    }

    /**
     * Clears only the accumulated total; the handler, the display and btnLock are untouched.
     */
    public void resetTimer() {
        timeSwap = 0L;
    }

    /**
     * Reports btnLock, so it is also true while paused behind a confirmation dialog.
     */
    public boolean isTimerRunning() {
        return btnLock;
    }

    /**
     * Rebuilds the HH:MM:SS.hh display from timeSwap plus the current segment on each pass and
     * schedules itself again. SystemClock.uptimeMillis does not advance in deep sleep, and the
     * keep-screen-on flag set in onFinish is what keeps it counting.
     */
    @SuppressLint({"DefaultLocale", "SetTextI18n"})
    private Runnable updateTimerThread = new Runnable() {
        @Override
        @SuppressLint({"DefaultLocale", "SetTextI18n"})
        public void run() {
            timeInMilliseconds = SystemClock.uptimeMillis() - startTime;
            updatedTime = timeSwap + timeInMilliseconds;
            // Worked example: a total of 3,723,456 ms becomes 372,345 hundredths, then 3723 s, 62
            // min and 1 h. The remainders give 2 min, 3 s and 45 hundredths, shown as
            // "01:02:03.45".
            updatedTime = updatedTime / 10;
            int secs = (int) (updatedTime / 100);
            int mins = secs / 60;
            int hrs = mins / 60;
            mins = mins % 60;
            secs = secs % 60;
            timerTxtView.setText("" + String.format("%02d", hrs) + ":"
                    + String.format("%02d", mins) + ":"
                    + String.format("%02d", secs) + "."
                    + String.format("%02d", updatedTime % 100));
            // Reposts every 10 ms, the display's hundredth step, so the main loop is not kept busy.
            // Every stop path must call removeCallbacks, or the display keeps updating.
            customHandler.postDelayed(this, 10);
        }
    };

    /**
     * Click handler taking the tapped view. When running it pauses and asks whether the workout is
     * complete. Otherwise it starts the countdown that leads into the stopwatch.
     */
    public void onTimerStart(View v) {
        if (btnLock) {
            pauseTimer();
            // autoDismiss(false) and cancelable(false) mean only the two buttons close the dialog,
            // and each one dismisses it itself.
            new MaterialDialog.Builder(this)
                    .title("Confirm")
                    .content("Have you completed this workout?")
                    .positiveText("Yes, Proceed")
                    .positiveColor(Color.parseColor("#2196F3"))
                    .autoDismiss(false)
                    .negativeText("No, Stay here")
                    .negativeColor(Color.parseColor("#2196F3"))
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            // Ends the run fully: it clears btnLock, the pending update and the
                            // total, so the next tap starts a fresh countdown.
                            dialog.dismiss();
                            btnStart.setImageResource(R.drawable.start_timer);
                            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                            customHandler.removeCallbacks(updateTimerThread);
                            btnLock = false;
                            resetTimer();
                            Intent i = new Intent(ExercisesDetailActivity.this, SaveWorkoutActivity.class);
                            i.putExtra("wodWorkouts", wodWorkouts);
                            i.putExtra("isFromTimerStop", true);
                            i.putExtra("isFromCalendarWorkout", isFromCalendarWorkout);
                            // The shown time is read before it is reset below, with its dot turned
                            // into a colon, so "01:02:03.45" is passed on as "01:02:03:45".
                            i.putExtra("workoutTime",
                                    timerTxtView.getText().toString().trim().replace(".", ":"));
                            startActivity(i);
                            timerTxtView.setText(getResources().getString(R.string.timer));
                        }
                    })
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            dialog.dismiss();
                            // Continues from the total stored by pauseTimer, so the paused span is
                            // not counted.
                            resumeTimer();
                        }
                    })
                    .cancelable(false)
                    .show();
        } else {
            setCountDownTimer();
        }
    }

    @SuppressLint("DefaultLocale")
    private void setCountDownTimer() {
        // The overlay stays visible until onFinish hides it.
        countDownTimerLayout.setVisibility(View.VISIBLE);
        // The previous countdown's generator is released.
        if (toneGenerator != null) toneGenerator.release();
        toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME);
        String countDownSecs;
        // The workout's start time is a string of whole seconds and a missing value counts as "0";
        // a non-numeric string makes Long.parseLong throw. With "10" the countdown lasts 10,000 ms
        // and ticks once per second. With "0", CountDownTimer calls onFinish at once without any
        // tick.
        if (wodWorkouts.getStart_workout_time() != null) {
            countDownSecs = wodWorkouts.getStart_workout_time();
        } else {
            countDownSecs = "0";
        }
        countDownTimer = new CountDownTimer(TimeUnit.SECONDS.toMillis(Long.parseLong(countDownSecs)), 1000) {

            @Override
            @SuppressLint("DefaultLocale")
            public void onTick(long millisUntilFinished) {
                // A short pip sounds on every tick.
                toneGenerator.startTone(ToneGenerator.TONE_CDMA_PIP, 150);
                // Block touches while the countdown runs
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                // Splits the remaining time into minutes and leftover seconds; 75,000 ms gives 1
                // minute and 75 - 60 = 15 seconds, shown as "01:15".
                countDownTimerTxt.setText(String.format("%s",
                        String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished),
                                TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES
                                        .toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)))));
            }

            @Override
            public void onFinish() {
                // Turns the countdown into the stopwatch. It hides the overlay, gives a longer
                // tone, lets touches through again, marks the timer running, swaps to the stop
                // icon, keeps the screen on and begins the first segment now.
                countDownTimerLayout.setVisibility(View.GONE);
                toneGenerator.startTone(ToneGenerator.TONE_SUP_ERROR, 300);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                btnLock = true;
                btnStart.setImageResource(R.drawable.stop_timer);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                startTime = SystemClock.uptimeMillis();
                customHandler.postDelayed(updateTimerThread, 0);
            }
        }.start();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the empty menu resource; returning true shows the menu.
        getMenuInflater().inflate(R.menu.empty_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow goes through onBackPressed, so a running timer still asks for
            // confirmation.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling keeps onTick and onFinish from touching the window and views after destroy,
        // and removing the runnable stops the stopwatch's updates.
        if (countDownTimer != null) countDownTimer.cancel();
        customHandler.removeCallbacks(updateTimerThread);
        // Frees the tone generator created by the last countdown.
        if (toneGenerator != null) toneGenerator.release();
        // All four receivers registered in onCreate are removed here; unregistering one that is
        // not registered would throw.
        unregisterReceiver(leaderboardMessageReceiver);
        unregisterReceiver(planCompletedMessageReceiver);
        unregisterReceiver(calendarWorkoutMessageReceiver);
        unregisterReceiver(logoutMessageReceiver);
    }

    @Override
    public void onBackPressed() {
        // This static flag on MainActivity is cleared on every back press, before the running
        // check.
        MainActivity.isAppMinimize = false;
        // While running, the stopwatch is paused and a dialog asks before leaving; "No" resumes
        // from the stored total, and "Yes" leaves with the updates already stopped by pauseTimer.
        if (btnLock) {
            pauseTimer();
            new MaterialDialog.Builder(this)
                    .title("Confirm")
                    .content("Are you sure you want to abort the workout timer?")
                    .positiveText("Yes")
                    .positiveColor(Color.parseColor("#2196F3"))
                    .autoDismiss(false)
                    .negativeText("No")
                    .negativeColor(Color.parseColor("#2196F3"))
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            dialog.dismiss();
                            ExercisesDetailActivity.super.onBackPressed();
                        }
                    })
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            dialog.dismiss();
                            resumeTimer();
                        }
                    })
                    .cancelable(false)
                    .show();
        } else {
            // When idle, any countdown in progress is cancelled so its onFinish cannot start the
            // stopwatch as the screen closes.
            if (countDownTimer != null) countDownTimer.cancel();
            super.onBackPressed();
        }
    }
}
