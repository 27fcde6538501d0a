/*
 * Collects one workout result (score, optional workout time, comments, favorite flag and an
 * optional Facebook share) and posts it to the server. onCreate reads the WODWorkouts object and
 * mode flags from the launching Intent and shapes the form by scoring unit: "Time", "None" or any
 * other unit. When Facebook is ticked, onSubmitButton opens the share dialog, and that dialog's
 * success callback calls submitScore; otherwise it calls submitScore directly, which builds a
 * WODSubmitScoreRequest and runs WODSubmitScoreTask. After a successful post the screen broadcasts
 * ACTION_CALENDAR or ACTION_LEADERBOARD, which its own receivers also catch to finish it.
 */
package com.ralrinix.android.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrinix.android.R;
import com.ralrinix.android.WODApplication;
import com.ralrinix.android.activity.tasks.WODSubmitScoreTask;
import com.ralrinix.android.model.Request.WODSubmitScoreRequest;
import com.ralrinix.android.model.Response.WODPostResponse;
import com.ralrinix.android.model.WODWorkouts;
import com.ralrinix.android.utils.ConnectionUtils;
import com.ralrinix.android.utils.Utils;
import com.codetroopers.betterpickers.hmspicker.HmsPickerBuilder;
import com.codetroopers.betterpickers.hmspicker.HmsPickerDialogFragment;
import com.codetroopers.betterpickers.numberpicker.NumberPickerBuilder;
import com.codetroopers.betterpickers.numberpicker.NumberPickerDialogFragment;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;

import org.springframework.http.HttpStatus;

/**
 * Implements both picker handler interfaces so the pickers opened from the score field report back
 * here: onDialogHmsSet for "Time" scores and onDialogNumberSet for every other unit.
 */
public class SaveWorkoutActivity extends AppCompatActivity implements HmsPickerDialogFragment.HmsPickerDialogHandler,
		NumberPickerDialogFragment.NumberPickerDialogHandlerV2 {

	/**
	 * Chooses which action is broadcast after a successful submit: ACTION_CALENDAR when true,
	 * ACTION_LEADERBOARD otherwise.
	 */
	private boolean isFromCalendarWorkout;
	private BroadcastReceiver calendarWorkoutMessageReceiver;

	private EditText commentsEditTxt;
	private EditText scoreEditTxt;
	private TextView workoutTimeEditTxt;
	private ImageView facebookImageView;
	private ImageView likeImage;
	/**
	 * Toggled by onFacebookClick; when true, submitting goes through the share dialog first and
	 * the request carries social_share_id 1 instead of 0.
	 */
	private boolean isFacebookChecked;
	/**
	 * When true, onCreate expects a "workoutTime" extra of four colon-separated numbers, read as
	 * hours, minutes, seconds and hundredths.
	 */
	private boolean isFromTimerStop;
	/**
	 * When true, the form is prefilled from the stored record and the request is sent with
	 * isis_edit set.
	 */
	private boolean isFromEditScoreScreen;
	/**
	 * Read from the "wodWorkouts" extra and used without a null check, so the screen needs that
	 * extra to get through onCreate.
	 */
	private WODWorkouts wodWorkouts;
	private boolean isFavoriteWorkout;
	private String AUTH_PROGRESS_MSG = "Submitting your score.";
	private String AUTH_PROGRESS_MSG_No_Score = "Submitting your workout.";
	private String failedScoreSubmitMsg = "Failed to submit your score. Please try again later.";
	private String failedWorkoutSubmitMsg = "Failed to complete your workout. Please try again later.";
	private static final String PREFS_FILE = "WODGlobalPrefs";
	SharedPreferences pref;
	private static final String NO_CONNECTIVITY_MSG = "Please check your WiFi / Mobile Data connection. You are offline";
	private BroadcastReceiver leaderboardMessageReceiver;
	CallbackManager callbackManager;
	private BroadcastReceiver logoutMessageReceiver;
	ShareDialog shareDialog;
	/**
	 * Set only by the share callback; once true, a later submit skips the share dialog, and the
	 * success toast says the workout was shared.
	 */
	private boolean isFbShareSuccess = false;
	/**
	 * Recorded by shareToFB before the dialog opens so onSuccess knows which mode produced the
	 * result.
	 */
	private ShareDialog.Mode currentMode;


	@SuppressLint("SetTextI18n")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_save_workout);
		setTitle("Save Workout");
		wodWorkouts = (WODWorkouts) getIntent().getSerializableExtra("wodWorkouts");
		isFromTimerStop = getIntent().getBooleanExtra("isFromTimerStop", false);
		isFromEditScoreScreen = getIntent().getBooleanExtra("isFromEditScoreScreen", false);
		isFromCalendarWorkout = getIntent().getBooleanExtra("isFromCalendarWorkout", false);
		isFacebookChecked = false;
		isFavoriteWorkout = false;
		isFbShareSuccess = false;
		// The SDK is initialized before the callback manager and share dialog are created.
		FacebookSdk.sdkInitialize(getApplicationContext());
		callbackManager = CallbackManager.Factory.create();
		shareDialog = new ShareDialog(this);
		// Share results arrive through onActivityResult, which hands them to callbackManager so
		// these callbacks run.
		shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
			@Override
			public void onSuccess(Sharer.Result result) {
				// A native-dialog result counts as shared even without a post id; a feed result
				// needs a post id, or it is reported as cancelled and nothing is submitted.
				if (currentMode == ShareDialog.Mode.NATIVE || result.getPostId() != null) {
					isFbShareSuccess = true;
				}
				if (isFbShareSuccess) {
					submitScore();
				} else {
					Toast.makeText(getApplicationContext(), "Facebook sharing cancelled", Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public void onCancel() {
				Toast.makeText(getApplicationContext(), "Facebook sharing cancelled", Toast.LENGTH_LONG).show();
			}

			@Override
			public void onError(FacebookException error) {
				error.printStackTrace();
				Utils.error("Error", "Facebook sharing failed", SaveWorkoutActivity.this);
			}
		});

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		toolbar.setContentInsetStartWithNavigation(0);
		ActionBar ab = getSupportActionBar();
		if (ab != null) {
			ab.setHomeButtonEnabled(true);
			ab.setDisplayHomeAsUpEnabled(true);
		}
		pref = getSharedPreferences(PREFS_FILE, MODE_PRIVATE);
		Typeface font = Typeface.createFromAsset(getResources().getAssets(), "RobotoCondensed-Regular.ttf");
		Typeface typefaceBold = Typeface.createFromAsset(getResources().getAssets(), "RobotoCondensed-Bold.ttf");
		IntentFilter intentLeaderboardFilter = new IntentFilter();
		intentLeaderboardFilter.addAction("ACTION_LEADERBOARD");
		// Each of the three receivers only finishes this screen; the leaderboard and calendar ones
		// also fire on this screen's own successful submit.
		leaderboardMessageReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				SaveWorkoutActivity.this.finish();
			}
		};
		registerReceiver(leaderboardMessageReceiver, intentLeaderboardFilter);


		IntentFilter intentCalendarFilter = new IntentFilter();
		intentCalendarFilter.addAction("ACTION_CALENDAR");
		calendarWorkoutMessageReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				SaveWorkoutActivity.this.finish();
			}
		};
		registerReceiver(calendarWorkoutMessageReceiver, intentCalendarFilter);

		IntentFilter intentLogoutFilter = new IntentFilter();
		intentLogoutFilter.addAction("ACTION_LOGOUT");
		logoutMessageReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				SaveWorkoutActivity.this.finish();
			}
		};
		registerReceiver(logoutMessageReceiver, intentLogoutFilter);


		TextView scoreTxt = (TextView) findViewById(R.id.scoreTxt);
		TextView workoutCommentsTxt = (TextView) findViewById(R.id.commentsTxt);
		TextView maxTxt = (TextView) findViewById(R.id.maxTxt);
		TextView shareToTxt = (TextView) findViewById(R.id.shareToTxt);
		TextView favoriteTxt = (TextView) findViewById(R.id.favoriteTxt);
		TextView workoutTimeTxt = (TextView) findViewById(R.id.workoutTimeTxt);
		facebookImageView = (ImageView) findViewById(R.id.facebookImage);
		likeImage = (ImageView) findViewById(R.id.likeImage);

		Button button_submit = (Button) findViewById(R.id.button_submit);
		Button button_discard = (Button) findViewById(R.id.button_discard);

		scoreEditTxt = (EditText) findViewById(R.id.scoreEditTxt);
		workoutTimeEditTxt = (TextView) findViewById(R.id.workoutTimeEditTxt);
		commentsEditTxt = (EditText) findViewById(R.id.commentsEditTxt);
		final LinearLayout workoutTimeLayout = (LinearLayout) findViewById(R.id.workoutTimeLayout);
		final LinearLayout scoreLayout = (LinearLayout) findViewById(R.id.scoreLayout);
		//adding Roboto font family
		scoreTxt.setTypeface(typefaceBold);
		workoutCommentsTxt.setTypeface(typefaceBold);
		workoutTimeTxt.setTypeface(typefaceBold);
		workoutTimeEditTxt.setTypeface(font);
		button_submit.setTypeface(typefaceBold);
		button_discard.setTypeface(typefaceBold);
		shareToTxt.setTypeface(typefaceBold);
		favoriteTxt.setTypeface(typefaceBold);
		maxTxt.setTypeface(font);
		// The "(mm.ss)" label matches the minutes.seconds text produced by the time picker and
		// getMmSs.
		if (wodWorkouts.getScoring_unit().equalsIgnoreCase("Time")) {
			scoreTxt.setText("Score: ".concat(wodWorkouts.getScoring_type() + " (mm.ss)"));
		} else {
			scoreTxt.setText("Score: ".concat(wodWorkouts.getScoring_type()));
		}
		// Example: a workoutTime of "0:12:34:56" shows "12.34.56" as workout time and prefills a
		// Time score of "12.35", because 56 hundredths round the seconds up.
		if (isFromTimerStop) {
			workoutTimeLayout.setVisibility(View.VISIBLE);
			workoutTimeEditTxt.setText(getMmSsSs(getIntent().getStringExtra("workoutTime")));
			if (wodWorkouts.getScoring_unit().equalsIgnoreCase("Time")) {
				scoreEditTxt.setText(getMmSs(getIntent().getStringExtra("workoutTime")));
			}

		} else {
			workoutTimeLayout.setVisibility(View.GONE);
		}
		// Focus is turned off so no keyboard opens; tapping the field opens a picker instead, and
		// the hint shows the scoring unit.
		if (wodWorkouts.getScoring_unit().equalsIgnoreCase("None")) {
			scoreLayout.setVisibility(View.GONE);
		} else {
			scoreLayout.setVisibility(View.VISIBLE);
			scoreEditTxt.setEnabled(true);
			scoreEditTxt.setFocusable(false);
			scoreEditTxt.setHint(wodWorkouts.getScoring_unit());
		}
		// Edit mode fills from the stored record, overriding any timer values; the workout time
		// row stays hidden unless a stored time is non-empty.
		if (isFromEditScoreScreen) {
			if (wodWorkouts.getWorkout_time() != null && !wodWorkouts.getWorkout_time().isEmpty()) {
				workoutTimeLayout.setVisibility(View.VISIBLE);
				workoutTimeEditTxt.setText(wodWorkouts.getWorkout_time());
				if (wodWorkouts.getScoring_unit().equalsIgnoreCase("Time")) {
					scoreEditTxt.setText(wodWorkouts.getScore());
				}
			} else {
				workoutTimeLayout.setVisibility(View.GONE);
			}
			if (!wodWorkouts.getScoring_unit().equalsIgnoreCase("None")) {
				scoreEditTxt.setText(wodWorkouts.getScore());
			}
			if (wodWorkouts.getComments() != null && !wodWorkouts.getComments().isEmpty()) {
				commentsEditTxt.append(wodWorkouts.getComments());
			}
			// An is_favorite of 0 means not a favorite; any other value means favorite.
			if (wodWorkouts.getIs_favorite().intValue() == 0) {
				likeImage.setBackgroundResource(R.drawable.dislike);
				isFavoriteWorkout = false;
			} else {
				likeImage.setBackgroundResource(R.drawable.like);
				isFavoriteWorkout = true;
			}
		}
		if (wodWorkouts.getScoring_unit().equalsIgnoreCase("Time")) {
			scoreEditTxt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					HmsPickerBuilder hpb = new HmsPickerBuilder()
							.setFragmentManager(getSupportFragmentManager())
							.setStyleResId(R.style.BetterPickersDialogFragment);
					hpb.show();
				}
			});
		} else {
			scoreEditTxt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Numeric scores are capped at 9999.99 and the sign toggle is hidden, so the
					// picker cannot set a negative score.
					BigDecimal maxNumber = new BigDecimal("9999.99");
					NumberPickerBuilder npb = new NumberPickerBuilder()
							.setFragmentManager(getSupportFragmentManager())
							.setStyleResId(R.style.BetterPickersDialogFragment)
							.setMaxNumber(maxNumber)
							.setPlusMinusVisibility(View.INVISIBLE);
					npb.show();
				}
			});
		}

	}


	/**
	 * The toolbar's up arrow behaves like the back button.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				SaveWorkoutActivity.this.onBackPressed();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * The bordered background marks Facebook sharing as selected; tapping again clears it.
	 */
	public void onFacebookClick(View v) {
		if (!isFacebookChecked) {
			facebookImageView.setBackgroundResource(R.drawable.image_background_border);
			isFacebookChecked = true;
		} else {
			facebookImageView.setBackgroundResource(R.drawable.image_background);
			isFacebookChecked = false;
		}
	}

	/**
	 * Flips the favorite flag and its icon; the flag is sent with the request as isis_favorite.
	 */
	public void onLikeButtonClick(View v) {
		if (!isFavoriteWorkout) {
			likeImage.setBackgroundResource(R.drawable.like);
			isFavoriteWorkout = true;
		} else {
			likeImage.setBackgroundResource(R.drawable.dislike);
			isFavoriteWorkout = false;
		}

	}

	/**
	 * Checks run in order: connectivity, then a non-empty score unless the unit is "None", then
	 * share-first if Facebook is ticked and not yet shared. After a successful share, a later
	 * press submits directly.
	 */
	public void onSubmitButton(View v) {
		if (ConnectionUtils.isOnline(this)) {
			if (wodWorkouts.getScoring_unit().equalsIgnoreCase("None")) {
				if (isFacebookChecked && !isFbShareSuccess) {
					shareToFB();
				} else {
					submitScore();
				}
			} else {
				if (scoreEditTxt.getText().toString().trim().isEmpty()) {
					Utils.error("Error", "Please enter the valid score", this);
				} else {
					if (isFacebookChecked && !isFbShareSuccess) {
						shareToFB();
					} else {
						submitScore();
					}
				}
			}

		} else {
			Utils.error("Error", NO_CONNECTIVITY_MSG, this);
		}
	}


	/**
	 * Workouts with the "None" unit are sent with a score of "0"; others send the trimmed field
	 * text.
	 */
	public void submitScore() {
		if (wodWorkouts.getScoring_unit().equalsIgnoreCase("None")) {
			submitScoreTask(String.valueOf(0));
		} else {
			submitScoreTask(scoreEditTxt.getText().toString().trim());
		}
	}

	/**
	 * Description for a "None" unit is the comments, or the workout description when comments are
	 * empty; otherwise "type : score" plus " - comments" when present, e.g. "Reps : 42 - felt
	 * good". The link falls back to the base_url_share string when the workout has no URL, and the
	 * image comes from the "WorkoutUrl" preference, empty if absent.
	 */
	public void shareToFB() {
		try {
			ShareLinkContent linkContent = new ShareLinkContent.Builder()
					.setContentTitle(wodWorkouts.getName())
					.setContentDescription(
							wodWorkouts.getScoring_unit().equalsIgnoreCase("None") ? (commentsEditTxt.getText().toString().trim().isEmpty() ? wodWorkouts.getDescription()
									: commentsEditTxt.getText().toString().trim())
									: wodWorkouts.getScoring_type()
									+ " : "
									+ scoreEditTxt.getText().toString().trim()
									+ (commentsEditTxt.getText().toString()
									.trim().isEmpty() ? "" : (" - " + commentsEditTxt
									.getText().toString().trim())))
					.setContentUrl(Uri.parse(wodWorkouts.getWorkout_url() != null ? wodWorkouts.getWorkout_url() : WODApplication.getContext().getString(R.string.base_url_share)))
					.setImageUrl(Uri.parse(pref.getString("WorkoutUrl", "")))
					.build();
			// The native app dialog is preferred and the feed dialog is the fallback; currentMode
			// is set before show so the callback sees it.
			if (shareDialog.canShow(linkContent, ShareDialog.Mode.NATIVE)) {
				currentMode = ShareDialog.Mode.NATIVE;
				shareDialog.show(linkContent, ShareDialog.Mode.NATIVE);
			} else {
				currentMode = ShareDialog.Mode.FEED;
				shareDialog.show(linkContent, ShareDialog.Mode.FEED);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void onDiscardButton(View v) {
		onBackPressed();
	}

	/**
	 * Forwarding to callbackManager is what delivers share results to the callback registered in
	 * onCreate.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}

	@SuppressLint({"SetTextI18n", "DefaultLocale"})
	@Override
	public void onDialogHmsSet(int reference, int hours, int minutes, int seconds) {
		int mMins = minutes;
		int mSecs = seconds;
		mMins += mSecs / 60;
		mSecs %= 60;
		scoreEditTxt.setCursorVisible(false);
		scoreEditTxt.setText(String.format("%02d", ((hours * 60) + mMins)) + "." + String.format("%02d", mSecs));
	}

	@SuppressLint("StaticFieldLeak")
	private void submitScoreTask(String score) {
		final WODSubmitScoreRequest wodSubmitScore = new WODSubmitScoreRequest();
		/** Set the request parameters */

		wodSubmitScore.setScore(score);
		wodSubmitScore.setWorkout_id(Integer.valueOf(wodWorkouts.getId()));
		wodSubmitScore.setWorkout_date(Utils.convertLocalTimeToUTC());
		wodSubmitScore.setLocation_id(Integer.valueOf(wodWorkouts.getLoc_id()));
		if (wodWorkouts.getGroup_id() != null) {
			wodSubmitScore.setGroup_id(Integer.valueOf(wodWorkouts.getGroup_id()));
		}
		wodSubmitScore.setIsis_challenge(wodWorkouts.is_challenge());
		wodSubmitScore.setComments(commentsEditTxt.getText().toString().trim());
		// Workout time is sent after a timer stop, or in edit mode when a stored time exists;
		// either way it is the text shown on screen.
		if (isFromTimerStop) {
			wodSubmitScore.setWorkout_time(workoutTimeEditTxt.getText().toString().trim());
		}

		if (isFromEditScoreScreen) {
			if (wodWorkouts.getWorkout_time() != null && !wodWorkouts.getWorkout_time().isEmpty()) {
				wodSubmitScore.setWorkout_time(workoutTimeEditTxt.getText().toString().trim());
			}

			wodSubmitScore.setIsis_edit(true);
		} else {
			wodSubmitScore.setIsis_edit(false);
		}
		if (isFacebookChecked) {
			wodSubmitScore.setSocial_share_id(1);
		} else {
			wodSubmitScore.setSocial_share_id(0);
		}
		wodSubmitScore.setIsis_favorite(isFavoriteWorkout);
		// The dialog created with the field is replaced in onPreExecute by the one actually shown,
		// whose message depends on whether a score is being sent.
		new WODSubmitScoreTask(pref) {
			ProgressDialog dialog = new ProgressDialog(SaveWorkoutActivity.this);

			@Override
			protected void onPreExecute() {
				if (wodWorkouts.getScoring_unit().equalsIgnoreCase("None")) {
					dialog = ProgressDialog.show(SaveWorkoutActivity.this, "",
							AUTH_PROGRESS_MSG_No_Score, true);
				} else {
					dialog = ProgressDialog.show(SaveWorkoutActivity.this, "",
							AUTH_PROGRESS_MSG, true);
				}

			}

			@Override
			protected void onPostExecute(WODPostResponse response) {
				try {
					// Success needs a non-null response whose header code is "200". Leaderboard
					// preferences are written only when the isLeaderBoardAvailable resource is
					// "true", copying the workout id and the current LocationID.
					if (response != null && "200".equalsIgnoreCase(response.getHeader().getCode())) {
						dialog.dismiss();
						if (getResources().getString(R.string.isLeaderBoardAvailable).equalsIgnoreCase("true")) {
							SharedPreferences.Editor edit = pref.edit();
							edit.putString("WorkoutID", wodWorkouts.getId());
							edit.putString("leaderboardLocationID", pref.getString("LocationID", null));
							edit.apply();

						}
						if (isFbShareSuccess) {
							Toast.makeText(getApplicationContext(), "Workout shared and submitted successfully", Toast.LENGTH_LONG).show();
						} else {
							Toast.makeText(getApplicationContext(), "Workout submitted successfully", Toast.LENGTH_LONG).show();
						}
						// Sending this broadcast also finishes this screen through its own
						// receiver for that action.
						Intent broadcastIntent = new Intent();
						if (isFromCalendarWorkout) {
							broadcastIntent.setAction("ACTION_CALENDAR");
						} else {
							broadcastIntent.setAction("ACTION_LEADERBOARD");
						}
						sendBroadcast(broadcastIntent);
					} else if (getHttpStatus() == HttpStatus.UNAUTHORIZED) {
						dialog.dismiss();
						Utils.handleFailure(SaveWorkoutActivity.this, pref);

					} else {
						dialog.dismiss();
						if (wodWorkouts.getScoring_unit().equalsIgnoreCase("None")) {
							Utils.error("Error", failedWorkoutSubmitMsg, SaveWorkoutActivity.this);
						} else {
							Utils.error("Error", failedScoreSubmitMsg, SaveWorkoutActivity.this);
						}
					}
				} catch (Exception e) {
					dialog.dismiss();
					if (getHttpStatus() == HttpStatus.UNAUTHORIZED) {
						Utils.handleFailure(SaveWorkoutActivity.this, pref);
					} else {
						if (wodWorkouts.getScoring_unit().equalsIgnoreCase("None")) {
							Utils.error("Error", failedWorkoutSubmitMsg, SaveWorkoutActivity.this);
						} else {
							Utils.error("Error", failedScoreSubmitMsg, SaveWorkoutActivity.this);
						}
					}
				}
			}

		}.execute(wodSubmitScore);
	}


	@SuppressLint("DefaultLocale")
	public String getMmSsSs(String workoutTime) {
		String[] separated = workoutTime.split(":");
		int hours = Integer.parseInt(separated[0]);
		int mMins = Integer.parseInt(separated[1]);
		int mSecs = Integer.parseInt(separated[2]);
		int mhundSecs = Integer.parseInt(separated[3]);

		return String.format("%02d", ((hours * 60) + mMins)) + "."
				+ String.format("%02d", mSecs) + "."
				+ String.format("%02d", mhundSecs);

	}

	@SuppressLint("DefaultLocale")
	public String getMmSs(String workoutTime) {
		String[] separated = workoutTime.split(":");
		int hours = Integer.parseInt(separated[0]);
		int mMins = Integer.parseInt(separated[1]);
		int mSecs = Integer.parseInt(separated[2]);
		int mhundSecs = Integer.parseInt(separated[3]);
		if (mhundSecs < 50) {
			return String.format("%02d", ((hours * 60) + mMins)) + "."
					+ String.format("%02d", mSecs);
		} else {
			mSecs++;
			mMins += mSecs / 60;
			mSecs %= 60;
			return String.format("%02d", ((hours * 60) + mMins)) + "."
					+ String.format("%02d", mSecs);
		}
	}

	/**
	 * Unregisters the three receivers registered in onCreate, keeping each registration paired
	 * with one removal.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(leaderboardMessageReceiver);
		unregisterReceiver(calendarWorkoutMessageReceiver);
		unregisterReceiver(logoutMessageReceiver);
	}

	@SuppressLint("DefaultLocale")
	@Override
	public void onDialogNumberSet(int reference, BigInteger number, double decimal, boolean isNegative,
								  BigDecimal fullNumber) {
		scoreEditTxt.setText(String.format("%.2f", fullNumber.setScale(2, RoundingMode.DOWN)));
	}
}
