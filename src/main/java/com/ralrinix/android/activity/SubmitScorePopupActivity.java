/*
 * Shows a dialog-style screen that collects one score for the WODWorkouts passed in the intent.
 * The title comes from the scoring type and the hint from the scoring unit. For a "Time" unit,
 * tapping the field hides the keyboard and opens an hours-minutes-seconds picker. onDialogHmsSet,
 * the picker handler method, writes the chosen time into the field as minutes.seconds text. OK
 * returns the trimmed text as the "Score" extra with RESULT_OK. Cancel finishes without setting a
 * result, so the caller gets the default RESULT_CANCELED.
 */
package com.ralrinix.android.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ralrinix.android.R;
import com.ralrinix.android.model.WODWorkouts;
import com.ralrinix.android.utils.Utils;
import com.codetroopers.betterpickers.hmspicker.HmsPickerBuilder;
import com.codetroopers.betterpickers.hmspicker.HmsPickerDialogFragment;

public class SubmitScorePopupActivity extends FragmentActivity implements HmsPickerDialogFragment.HmsPickerDialogHandler {
    EditText scoreEdt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_alert_dialog_submit_score);

        // The extra must be present, since it is dereferenced immediately below.
        WODWorkouts wodWorkouts = (WODWorkouts) getIntent().getSerializableExtra("wodWorkouts");

        // Typefaces.
        Typeface robotoCondensedRegular = Typeface.createFromAsset(getResources().getAssets(),
                "RobotoCondensed-Regular.ttf");
        Typeface robotoCondensedBold = Typeface.createFromAsset(getResources().getAssets(),
                "RobotoCondensed-Bold.ttf");

        TextView title = (TextView) findViewById(R.id.title_tx);
        scoreEdt = (EditText) findViewById(R.id.scoreEdt);

        title.setText(wodWorkouts.getScoring_type());
        scoreEdt.setHint(wodWorkouts.getScoring_unit());

        title.setTypeface(robotoCondensedBold);
        scoreEdt.setTypeface(robotoCondensedRegular);

        // The scoring unit must be non-null. Only "Time", in any case, gets the picker; other
        // units are typed directly.
        if (wodWorkouts.getScoring_unit().equalsIgnoreCase("Time")) {
            scoreEdt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Close the keyboard.
                    View focus = getCurrentFocus();
                    if (focus != null) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
                    }

                    // getSupportFragmentManager needs a FragmentActivity, which this class
                    // extends. The dialog uses the BetterPickersDialogFragment style.
                    HmsPickerBuilder hpb = new HmsPickerBuilder()
                            .setFragmentManager(getSupportFragmentManager())
                            .setStyleResId(R.style.BetterPickersDialogFragment);
                    hpb.show();
                }
            });
        }

        Button cancelButton = (Button) findViewById(R.id.CancelButton);
        cancelButton.setTypeface(robotoCondensedBold);
        cancelButton.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                InputMethodManager inputManager = (InputMethodManager)
                                                        getSystemService(Context.INPUT_METHOD_SERVICE);
                                                inputManager.hideSoftInputFromWindow(scoreEdt.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                                                finish();
                                            }
                                        }
        );
        Button okButton = (Button) findViewById(R.id.okButton);
        okButton.setTypeface(robotoCondensedBold);
        okButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Whitespace-only input is rejected. Beyond being
                                            // non-empty, the text is not checked for format.
                                            if (scoreEdt.getText().toString().trim().isEmpty()) {
                                                Utils.error("Error", "Please enter the valid score", SubmitScorePopupActivity.this);
                                            } else {

                                                InputMethodManager inputManager = (InputMethodManager)
                                                        getSystemService(Context.INPUT_METHOD_SERVICE);
                                                inputManager.hideSoftInputFromWindow(scoreEdt.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                                                // putExtra changes and returns the launching intent,
                                                // so the result carries the original extras,
                                                // including wodWorkouts, plus Score.
                                                Intent intent = getIntent().putExtra("Score", scoreEdt.getText().toString().trim());
                                                setResult(RESULT_OK, intent);
                                                finish();
                                            }
                                        }
                                    }
        );
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onDialogHmsSet(int reference, int hours, int minutes, int seconds) {
        // Overflowing seconds are carried into minutes and hours are folded into minutes. For
        // example, 1 h 2 min 75 s becomes minutes 3 and seconds 15, giving "63.15". Seconds are
        // not zero-padded, so 1 min 5 s gives "1.5".
        minutes += seconds / 60;
        seconds %= 60;
        scoreEdt.setCursorVisible(false);
        scoreEdt.setText(String.valueOf(hours * 60 + minutes) + "." + seconds);
    }
}
