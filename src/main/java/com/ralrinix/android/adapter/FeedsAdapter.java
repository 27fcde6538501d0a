/*
 * Shows one card per leaderboard entry for a single workout: user name, optional comment,
 * Picasso-loaded profile photo, score line, share icon and, for the signed-in user's own entry, an
 * edit button. The entry list and one WODWorkouts object are held for the adapter's lifetime, and
 * the stored USERID identifies the signed-in user. Pressing edit copies that entry's comments,
 * time, favourite flag and score into the shared WODWorkouts, then opens SaveWorkoutActivity with
 * it in edit mode. For challenge workouts, both the score line and the edit rule also depend on
 * the entry's score for today.
 */
package com.ralrinix.android.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralrinix.android.R;
import com.ralrinix.android.activity.SaveWorkoutActivity;
import com.ralrinix.android.model.WODLeaderboardUserDetails;
import com.ralrinix.android.model.WODWorkouts;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.List;

public class FeedsAdapter extends RecyclerView.Adapter<FeedsAdapter.LeaderBoardViewHolder> {
    /**
     * Characters Uri.encode leaves unescaped, so profile image URLs keep their separators; "%"
     * keeps existing escapes from being encoded twice.
     */
    private static final String ALLOWED_URI_CHARS = "@#&=*+-_.,:!?()/~'%";
    /**
     * Preferences file holding the signed-in user's "USERID".
     */
    private static final String PREFS_FILE = "WODGlobalPrefs";
    private List<WODLeaderboardUserDetails> leaderboardUserDetails;
    private Context context;
    private WODWorkouts wodWorkouts;
    private SharedPreferences pref;

    public FeedsAdapter(List<WODLeaderboardUserDetails> leaderboardUserDetails, WODWorkouts wodWorkouts, Context context) {
        this.leaderboardUserDetails = leaderboardUserDetails;
        this.wodWorkouts = wodWorkouts;
        this.context = context;
        pref = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
    }

    @NonNull
    @Override
    public LeaderBoardViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // Every position uses the same feed card layout; viewType is ignored.
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.card_layout_feed, viewGroup, false);
        return new LeaderBoardViewHolder(v, viewGroup.getContext());
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void onBindViewHolder(@NonNull final FeedsAdapter.LeaderBoardViewHolder leaderBoardViewHolder, @SuppressLint("RecyclerView") final int position) {

        // Loading fonts
        Typeface tfRegular = Typeface.createFromAsset(context.getResources().getAssets(), "RobotoCondensed-Regular.ttf");
        // Both typefaces are created from assets again on every bind.
        Typeface tfBold = Typeface.createFromAsset(context.getResources().getAssets(), "RobotoCondensed-Bold.ttf");

        // User name text
        leaderBoardViewHolder.userNameTxt.setText(leaderboardUserDetails.get(position).getUser_username());

        // Comments text
        if (leaderboardUserDetails.get(position).getComments() != null
                && !(leaderboardUserDetails.get(position).getComments().isEmpty())) {
            // A missing comment makes the view GONE so the card collapses around it instead of
            // leaving a blank gap.
            leaderBoardViewHolder.commentsTxt.setVisibility(View.VISIBLE);
            leaderBoardViewHolder.commentsTxt.setText(leaderboardUserDetails.get(position).getComments());
        } else
            leaderBoardViewHolder.commentsTxt.setVisibility(View.GONE);

        // Applying fonts
        leaderBoardViewHolder.userNameTxt.setTypeface(tfBold);
        leaderBoardViewHolder.commentsTxt.setTypeface(tfRegular);

        // The spinner stays until a Picasso callback hides it, on success or on error alike.
        leaderBoardViewHolder.progressBar.setVisibility(View.VISIBLE);

        // Loading profile image if profile image not nil
        if (leaderboardUserDetails.get(position).getUser_image() != null) {
            // Only null is checked here. A non-null URL is encoded, resized to 300×300 and
            // center-cropped, with the profile drawable as both placeholder and error image.
            Uri imgUri = Uri.parse(Uri.encode(leaderboardUserDetails.get(position).getUser_image(), ALLOWED_URI_CHARS));
            Picasso.with(context)
                    .load(imgUri)
                    .placeholder(R.drawable.profile)
                    .error(R.drawable.profile)
                    .resize(300, 300)
                    .centerCrop()
                    .into(leaderBoardViewHolder.profileImageView, new ImageLoadedCallback(leaderBoardViewHolder.progressBar) {
                        // These overrides replace the empty base methods; the null check covers a
                        // card layout without a progress bar.
                        @Override
                        public void onSuccess() {
                            if (progressBar != null) progressBar.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError() {
                            if (progressBar != null) progressBar.setVisibility(View.GONE);
                        }
                    });
        } else {
            // Without an image URL, the profile drawable itself is loaded. It still goes through
            // the callback so the spinner is hidden.
            Picasso.with(context)
                    .load(R.drawable.profile)
                    .placeholder(R.drawable.profile)
                    .into(leaderBoardViewHolder.profileImageView, new ImageLoadedCallback(leaderBoardViewHolder.progressBar) {
                        @Override
                        public void onSuccess() {
                            if (progressBar != null) progressBar.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError() {
                            if (progressBar != null) progressBar.setVisibility(View.GONE);
                        }
                    });
        }

        // Displaying points label and score
        if (leaderboardUserDetails.get(position).getScoring_unit().equalsIgnoreCase("None")) {
            // A scoring unit of "None" (any case) hides the points label but keeps its space. Any
            // other unit shows "type : score", as "Reps : 120". getScoring_unit must be non-null.
            // Below, the Facebook icon shows only when social_share_id is 1.
            leaderBoardViewHolder.pointsLabel.setVisibility(View.INVISIBLE);
        } else {
            leaderBoardViewHolder.pointsLabel.setVisibility(View.VISIBLE);
            leaderBoardViewHolder.pointsLabel.setTypeface(tfBold);
            leaderBoardViewHolder.pointsLabel.setText(leaderboardUserDetails.get(position).getScoring_type()
                    + " : " + leaderboardUserDetails.get(position).getScore());
        }

        // Displaying facebook status image
        if (leaderboardUserDetails.get(position).getSocial_share_id() == 1)
            leaderBoardViewHolder.fbImageView.setVisibility(View.VISIBLE);
        else leaderBoardViewHolder.fbImageView.setVisibility(View.GONE);

        // Checking for logged in user
        if (!(leaderboardUserDetails.get(position).getScoring_unit().equalsIgnoreCase("None"))) {
            // Edit rules apply only to scored workouts. In a challenge, today's score is appended
            // to any entry that has one, as "Reps : 120 (Today's Score: 30)". The signed-in user's
            // own entry gets the edit button only when it has today's score.
            if (wodWorkouts.is_challenge()) {
                // The entry's user id is compared ignoring case with the stored USERID; entries
                // that do not match never show the edit button.
                if (leaderboardUserDetails.get(position).getUser_id().equalsIgnoreCase(pref.getString("USERID", ""))) {

                    if (leaderboardUserDetails.get(position).getToday_score() != null
                            && !(leaderboardUserDetails.get(position).getToday_score().isEmpty())) {
                        leaderBoardViewHolder.editImageview.setVisibility(View.VISIBLE);
                        leaderBoardViewHolder.pointsLabel.setText(leaderboardUserDetails.get(position).getScoring_type()
                                + " : " + leaderboardUserDetails.get(position).getScore() + " (Today's Score: "
                                + leaderboardUserDetails.get(position).getToday_score() + ")");
                    } else {
                        leaderBoardViewHolder.editImageview.setVisibility(View.GONE);
                    }

                } else {
                    leaderBoardViewHolder.editImageview.setVisibility(View.GONE);
                    if (leaderboardUserDetails.get(position).getToday_score() != null
                            && !(leaderboardUserDetails.get(position).getToday_score().isEmpty())) {
                        leaderBoardViewHolder.pointsLabel.setText(leaderboardUserDetails.get(position).getScoring_type()
                                + " : " + leaderboardUserDetails.get(position).getScore() + " (Today's Score: "
                                + leaderboardUserDetails.get(position).getToday_score() + ")");
                    }
                }
            } else {
                // For a scored workout that is not a challenge, the edit button shows on exactly
                // the signed-in user's own entry.
                if (leaderboardUserDetails.get(position).getUser_id().equalsIgnoreCase(pref.getString("USERID", "")))
                    leaderBoardViewHolder.editImageview.setVisibility(View.VISIBLE);
                else leaderBoardViewHolder.editImageview.setVisibility(View.GONE);
            }
        } else
            leaderBoardViewHolder.editImageview.setVisibility(View.GONE);

        // Handling edit button click
        leaderBoardViewHolder.editImageview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The click writes into the adapter's single WODWorkouts object, so values persist
                // between clicks. In a challenge without today's score, the score keeps whatever
                // an earlier click or the caller set. position is the one captured when the card
                // was bound.
                wodWorkouts.setComments(leaderboardUserDetails.get(position).getComments());
                wodWorkouts.setWorkout_time(leaderboardUserDetails.get(position).getWorkout_time());
                wodWorkouts.setIs_favorite(leaderboardUserDetails.get(position).getIs_favorite());

                if (wodWorkouts.is_challenge()) {
                    if (leaderboardUserDetails.get(position).getToday_score() != null
                            && !(leaderboardUserDetails.get(position).getToday_score().isEmpty())) {
                        wodWorkouts.setScore(leaderboardUserDetails.get(position).getToday_score());
                    }
                } else {
                    // A workout that is not a challenge always takes the entry's overall score.
                    wodWorkouts.setScore(leaderboardUserDetails.get(position).getScore());
                }
                Intent i = new Intent(context, SaveWorkoutActivity.class);
                i.putExtra("wodWorkouts", wodWorkouts);
                // The "isFromEditScoreScreen" extra is sent as true alongside the prepared workout
                // for the activity to read.
                i.putExtra("isFromEditScoreScreen", true);
                context.startActivity(i);
            }
        });
    }

    @Override
    public int getItemCount() {
        return leaderboardUserDetails.size();
    }

    /**
     * Only looks up the card's views; every listener and value is applied in onBindViewHolder.
     */
    static class LeaderBoardViewHolder extends RecyclerView.ViewHolder {
        Context context;
        TextView userNameTxt, commentsTxt, pointsLabel;
        ImageView fbImageView, editImageview, profileImageView;
        ProgressBar progressBar;

        LeaderBoardViewHolder(View v, Context context) {
            super(v);
            this.context = context;
            userNameTxt = v.findViewById(R.id.userNameTxt);
            commentsTxt = v.findViewById(R.id.commentsTxt);
            pointsLabel = v.findViewById(R.id.pointsLabel);
            profileImageView = v.findViewById(R.id.profileImageView);
            fbImageView = v.findViewById(R.id.fbImageView);
            editImageview = v.findViewById(R.id.editImageview);
            progressBar = v.findViewById(R.id.progressBar);
        }
    }

    // Image loaded callback
    private class ImageLoadedCallback implements Callback {
        /**
         * Holds the spinner for a Picasso load; its own methods do nothing, and the anonymous
         * subclasses in onBindViewHolder override both to hide it.
         */
        ProgressBar progressBar;
        ImageLoadedCallback(ProgressBar progBar) {
            progressBar = progBar;
        }

        @Override
        public void onSuccess() {
            // handle success - if necessary
        }

        @Override
        public void onError() {
            // handles error - if necessary
        }
    }

}
