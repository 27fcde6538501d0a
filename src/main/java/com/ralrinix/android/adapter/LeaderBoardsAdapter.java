/*
 * Binds one workout's leaderboard, a list of user results, into card rows of a RecyclerView. Each
 * bind sets the rank and user name. It loads a profile image with Picasso, hiding a progress bar
 * once loading ends, and shows either the score with its type or a check mark when the scoring
 * unit is "None". The signed-in user's id, read from shared preferences, decides whether a row
 * gets an edit button. Tapping it copies that row's comments, time, favorite flag and score into
 * the shared workout object and starts SaveWorkoutActivity with it. For challenge workouts a
 * today's score label appears when that value is present.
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

public class LeaderBoardsAdapter extends RecyclerView.Adapter<LeaderBoardsAdapter.LeaderBoardViewHolder> {

    /**
     * Rows in display order; the list index plus one is shown as the rank, so the list must
     * already be sorted.
     */
    private List<WODLeaderboardUserDetails> leaderboardUserDetails;
    /**
     * One workout object shared by every row; the edit click writes the tapped row's values into
     * it before sending it in the intent.
     */
    private WODWorkouts wodWorkouts;
    private Context context;
    private SharedPreferences pref;

    /**
     * Name of the private preferences file that holds the signed-in user's id under the key
     * USERID.
     */
    private static final String PREFS_FILE = "WODGlobalPrefs";

    /**
     * Characters Uri.encode leaves untouched when encoding image URLs; everything else is
     * percent-encoded, so a space becomes %20 while slashes and the colon after the scheme stay as
     * they are.
     */
    private static final String ALLOWED_URI_CHARS = "@#&=*+-_.,:!?()/~'%";

    // Provide a suitable constructor (depends on the kind of dataset)
    public LeaderBoardsAdapter(List<WODLeaderboardUserDetails> userDetails, WODWorkouts wodWorkouts, Context context) {
        this.leaderboardUserDetails = userDetails;
        this.wodWorkouts = wodWorkouts;
        this.context = context;

        // USERID is read from this file to find the signed-in user's row.
        pref = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
    }

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    static class LeaderBoardViewHolder extends RecyclerView.ViewHolder {
        TextView userNameTxt, pointsTxt, pointsLabel, numberTxt, todayScoreLabel;
        ImageView profileImageView, checkImageview, editImageview;
        ProgressBar progressBar;
        Context context;

        /**
         * Looks each child view up once so binding only sets values; the card layout must contain
         * all these ids.
         */
        LeaderBoardViewHolder(View v, Context context) {
            super(v);

            this.context = context;
            userNameTxt = v.findViewById(R.id.userNameTxt);
            pointsTxt = v.findViewById(R.id.pointsTxt);
            pointsLabel = v.findViewById(R.id.pointsLabel);
            numberTxt = v.findViewById(R.id.numberTxt);
            todayScoreLabel = v.findViewById(R.id.todayScoreLabel);
            profileImageView = v.findViewById(R.id.profileImageView);
            checkImageview = v.findViewById(R.id.checkImageview);
            editImageview = v.findViewById(R.id.editImageview);
            progressBar = v.findViewById(R.id.progressBar);
        }
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return leaderboardUserDetails.size();
    }

    // Create new views (invoked by the layout manager)
    @NonNull
    @Override
    public LeaderBoardViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // create a new view
        View rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_layout_leaderboard, parent, false);

        // The holder takes the parent's context rather than the context given to the adapter.
        return new LeaderBoardViewHolder(rowView, parent.getContext());
    }

    // Replace the contents of a view (invoked by the layout manager)
    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull final LeaderBoardViewHolder leaderBoardViewHolder, @SuppressLint("RecyclerView") final int position) {
        // - get element from your dataset at this position
        // - replace the contents of the view with that element
        final Typeface mTypefaceRegular = Typeface.createFromAsset(context.getResources().getAssets(), "RobotoCondensed-Regular.ttf");
        // Both fonts are created from assets again on every bind.
        final Typeface mTypefaceBold = Typeface.createFromAsset(context.getResources().getAssets(), "RobotoCondensed-Bold.ttf");

        leaderBoardViewHolder.userNameTxt.setText(leaderboardUserDetails.get(position).getUser_username());
        leaderBoardViewHolder.userNameTxt.setTypeface(mTypefaceBold);

        leaderBoardViewHolder.numberTxt.setText(String.valueOf(position + 1));
        leaderBoardViewHolder.numberTxt.setTypeface(mTypefaceBold);

        // Shown before each image request and hidden by the callbacks on success or error, so a
        // recycled row starts with the spinner visible again.
        leaderBoardViewHolder.progressBar.setVisibility(View.VISIBLE);

        // With no image URL the default profile drawable is still loaded through Picasso, so the
        // same callback hides the progress bar in both branches.
        if(leaderboardUserDetails.get(position).getUser_image() != null) {
            // Encoding first lets a URL containing spaces or other unlisted characters parse,
            // while keeping the URL structure intact.
            Uri imgUri = Uri.parse(Uri.encode(leaderboardUserDetails.get(position).getUser_image(), ALLOWED_URI_CHARS));
            Picasso.with(context)
                    .load(imgUri)
                    .placeholder(R.drawable.profile)
                    .error(R.drawable.profile)
                    .resize(300, 300)
                    .centerCrop()
                    .into(leaderBoardViewHolder.profileImageView, new ImageLoadedCallback(leaderBoardViewHolder.progressBar) {
                        @Override
                        public void onSuccess() {
                            // progressBar is the field set by ImageLoadedCallback's constructor;
                            // these overrides do the work because the base methods are empty.
                            if (progressBar != null) {
                                progressBar.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void onError() {
                            if (progressBar != null) {
                                progressBar.setVisibility(View.GONE);
                            }
                        }
                    });
        } else {
            Picasso.with(context)
                    .load(R.drawable.profile)
                    .placeholder(R.drawable.profile)
                    .into(leaderBoardViewHolder.profileImageView, new ImageLoadedCallback(leaderBoardViewHolder.progressBar) {
                        @Override
                        public void onSuccess() {
                            if (progressBar != null) {
                                progressBar.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void onError() {
                            if (progressBar != null) {
                                progressBar.setVisibility(View.GONE);
                            }
                        }
                    });
        }

        // The comparison ignores case; a unit of "None" means the row shows a check mark instead
        // of points, and getScoring_unit must not return null here.
        if(leaderboardUserDetails.get(position).getScoring_unit().equalsIgnoreCase("None")) {
            leaderBoardViewHolder.pointsTxt.setVisibility(View.INVISIBLE);
            leaderBoardViewHolder.pointsLabel.setVisibility(View.INVISIBLE);
            leaderBoardViewHolder.checkImageview.setVisibility(View.VISIBLE);
        } else {
            leaderBoardViewHolder.pointsTxt.setVisibility(View.VISIBLE);
            leaderBoardViewHolder.pointsLabel.setVisibility(View.VISIBLE);
            leaderBoardViewHolder.checkImageview.setVisibility(View.INVISIBLE);
            leaderBoardViewHolder.pointsTxt.setText(leaderboardUserDetails.get(position).getScore());
            leaderBoardViewHolder.pointsTxt.setTypeface(mTypefaceBold);
            leaderBoardViewHolder.pointsLabel.setTypeface(mTypefaceRegular);
            leaderBoardViewHolder.pointsLabel.setText(leaderboardUserDetails.get(position).getScoring_type());
        }

        // Every branch below sets both the today's score label and the edit button, because row
        // views are recycled and would otherwise keep the previous row's state.
        if(!leaderboardUserDetails.get(position).getScoring_unit().equalsIgnoreCase("None")) {
            if (wodWorkouts.is_challenge()) {
                // A row is the signed-in user's when its user id equals the stored USERID,
                // ignoring case; with no stored id the empty default matches only an empty user
                // id.
                if(leaderboardUserDetails.get(position).getUser_id().equalsIgnoreCase(pref.getString("USERID",""))) {
                    // In a challenge the signed-in user's label and edit button appear together,
                    // and only when a today's score is present.
                    if (leaderboardUserDetails.get(position).getToday_score() != null && !leaderboardUserDetails.get(position).getToday_score().isEmpty()) {
                        leaderBoardViewHolder.todayScoreLabel.setVisibility(View.VISIBLE);
                        leaderBoardViewHolder.editImageview.setVisibility(View.VISIBLE);
                        leaderBoardViewHolder.todayScoreLabel.setText("Today's Score: ".concat(leaderboardUserDetails.get(position).getToday_score()));
                        leaderBoardViewHolder.todayScoreLabel.setTypeface(mTypefaceRegular);
                    } else {
                        leaderBoardViewHolder.todayScoreLabel.setVisibility(View.GONE);
                        leaderBoardViewHolder.editImageview.setVisibility(View.GONE);
                    }
                } else {
                    // In a challenge, other users' rows get no edit button but still show their
                    // today's score when it is present.
                    leaderBoardViewHolder.editImageview.setVisibility(View.GONE);

                    if(leaderboardUserDetails.get(position).getToday_score() != null && !leaderboardUserDetails.get(position).getToday_score().isEmpty()) {
                        leaderBoardViewHolder.todayScoreLabel.setVisibility(View.VISIBLE);
                        leaderBoardViewHolder.todayScoreLabel.setText("Today's Score: ".concat(leaderboardUserDetails.get(position).getToday_score()));
                        leaderBoardViewHolder.todayScoreLabel.setTypeface(mTypefaceRegular);
                    } else {
                        leaderBoardViewHolder.todayScoreLabel.setVisibility(View.GONE);
                    }
                }
            } else {
                // Outside challenges the today's score label is hidden and the edit button depends
                // only on whether the row is the signed-in user's.
                leaderBoardViewHolder.todayScoreLabel.setVisibility(View.GONE);
                if (leaderboardUserDetails.get(position).getUser_id().equalsIgnoreCase(pref.getString("USERID", ""))) {
                    leaderBoardViewHolder.editImageview.setVisibility(View.VISIBLE);
                } else {
                    leaderBoardViewHolder.editImageview.setVisibility(View.GONE);
                }
            }
        } else {
            leaderBoardViewHolder.editImageview.setVisibility(View.GONE);
            leaderBoardViewHolder.todayScoreLabel.setVisibility(View.GONE);
        }

        // A new listener is set on each bind, capturing the position this row was bound at.
        leaderBoardViewHolder.editImageview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The tapped row's comments, time and favorite flag overwrite the shared workout's
                // values.
                wodWorkouts.setComments((leaderboardUserDetails.get(position).getComments()));
                wodWorkouts.setWorkout_time(leaderboardUserDetails.get(position).getWorkout_time());
                wodWorkouts.setIs_favorite(leaderboardUserDetails.get(position).getIs_favorite());

                // In a challenge, the score is replaced only when the row has a non-empty today's
                // score; otherwise the workout's existing score is kept. Outside challenges the
                // overall score is used.
                if (wodWorkouts.is_challenge()) {
                    if(leaderboardUserDetails.get(position).getToday_score() != null && !leaderboardUserDetails.get(position).getToday_score().isEmpty())
                        wodWorkouts.setScore(leaderboardUserDetails.get(position).getToday_score());
                } else {
                    wodWorkouts.setScore(leaderboardUserDetails.get(position).getScore());
                }

                Intent intent = new Intent(context, SaveWorkoutActivity.class);
                intent.putExtra("wodWorkouts", wodWorkouts);
                intent.putExtra("isFromEditScoreScreen", true);
                context.startActivity(intent);

            }
        });
    }

    /**
     * Picasso callback base that only holds the progress bar; its methods do nothing, so the
     * anonymous subclasses in onBindViewHolder supply the hiding.
     */
    private class ImageLoadedCallback implements Callback {

        /**
         * May be null, so the subclasses check it before use.
         */
        ProgressBar progressBar;

        ImageLoadedCallback(ProgressBar progBar) {
            progressBar = progBar;
        }

        @Override
        public void onSuccess() {

        }

        @Override
        public void onError() {

        }
    }
}
