/*
 * Shows a list of workouts as calendar cards in a RecyclerView and opens the workout detail screen
 * when a card is tapped. onCreateViewHolder inflates a card and builds a WorkoutViewHolder, whose
 * constructor finds the child views and registers the holder for both click and long click.
 * onBindViewHolder fills the card and installs a ClickListener on the holder. The holder passes
 * each tap to that listener with its layout position and a long-click flag, and the listener
 * ignores long clicks.
 */
package com.ralrinix.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrinix.android.R;
import com.ralrinix.android.activity.ExercisesDetailActivity;
import com.ralrinix.android.model.WODWorkouts;

import java.io.Serializable;
import java.util.List;

/**
 * <p>
 * Adapter for calendar workouts
 * Used to set data for all single calendar workouts
 * Used to navigate to workouts details screen on click of workout
 */
public class CalendarWorkoutAdapter extends RecyclerView.Adapter<CalendarWorkoutAdapter.WorkoutViewHolder> {
    private List<WODWorkouts> wodWorkouts;
    private Context context;

    /**
     * Adapter for calendar workouts
     */
    public CalendarWorkoutAdapter(List<WODWorkouts> wodWorkouts, Context context) {
        // The list reference is stored as given, so getItemCount, every bind and every click read
        // its current contents.
        this.wodWorkouts = wodWorkouts;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return wodWorkouts.size();
    }

    @NonNull
    @Override
    public WorkoutViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // attachToRoot is false because the RecyclerView adds the card to the parent itself.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card_calendar_workout, viewGroup, false);
        return new WorkoutViewHolder(v, viewGroup.getContext());
    }

    /**
     * Function for setting all the appropriate data to each card in Calendar workouts
     */
    @Override
    public void onBindViewHolder(@NonNull WorkoutViewHolder workoutViewHolder, final int position) {
        // Both typefaces are created from assets again on every bind.
        Typeface robotoCondensedRegular = Typeface.createFromAsset(context.getResources().getAssets(), "RobotoCondensed-Regular.ttf");
        Typeface robotoCondensedBold = Typeface.createFromAsset(context.getResources().getAssets(), "RobotoCondensed-Bold.ttf");
        workoutViewHolder.vTitle.setText(wodWorkouts.get(position).getName());
        workoutViewHolder.vTitle.setTypeface(robotoCondensedRegular);
        // The points area is hidden first so a recycled card that showed a score does not keep it;
        // it is shown again only for a completed workout that has a scoring unit.
        workoutViewHolder.pointsLayout.setVisibility(View.GONE);
        // The null check guards the unboxing in the comparison with 1; a null flag hides the like
        // icon the same as any value other than 1.
        if (wodWorkouts.get(position).getIs_favorite() != null && wodWorkouts.get(position).getIs_favorite() == 1) {
            workoutViewHolder.likeImageView.setVisibility(View.VISIBLE);
        } else {
            workoutViewHolder.likeImageView.setVisibility(View.GONE);
        }
        if (wodWorkouts.get(position).getStatus() == 1) {
            workoutViewHolder.checkImageView.setVisibility(View.VISIBLE);
            // The case is ignored, so a unit of "none" also leaves the points area hidden.
            if (!(wodWorkouts.get(position).getScoring_unit().equalsIgnoreCase("None"))) {
                workoutViewHolder.pointsLayout.setVisibility(View.VISIBLE);
                workoutViewHolder.scoreTx.setText(wodWorkouts.get(position).getScore());
                workoutViewHolder.scoreLabel.setText(wodWorkouts.get(position).getScoring_type());
                workoutViewHolder.scoreTx.setTypeface(robotoCondensedBold);
                workoutViewHolder.scoreLabel.setTypeface(robotoCondensedRegular);
            }
        } else {
            workoutViewHolder.checkImageView.setVisibility(View.GONE);
        }

        // Each bind replaces the listener left by the holder's previous binding. The position the
        // listener receives comes from getLayoutPosition at click time, not from the position
        // bound here.
        workoutViewHolder.setClickListener(new WorkoutViewHolder.ClickListener() {
            @Override
            public void onClick(View view, int position, boolean isLongClick, Context context) {
                //Called on Click and Long click of workout details
                //On click (not long click) navigates from Calendar workout to individual workout details page
                //Set appropriate data to Intent for all the required details of the workout
                if (!isLongClick) {
                    Intent exercisesDetailActivityIntent = new Intent(context, ExercisesDetailActivity.class);
                    exercisesDetailActivityIntent.putExtra("wodWorkouts", (Serializable) wodWorkouts.get(position));
                    // When the string resource reads "true" (case ignored), a workout opens as
                    // history if it is completed or is not today's workout. For example, an
                    // unfinished workout from another day counts as history. With any other value,
                    // only status 1 does.
                    if (context.getResources().getString(R.string.isCalendarWorkoutFutureDatesEnabled).equalsIgnoreCase("true")) {
                        if (wodWorkouts.get(position).getStatus() == 1 || !wodWorkouts.get(position).is_todays_workout()) {
                            exercisesDetailActivityIntent.putExtra("isFromWorkoutHistory", true);
                        }
                    } else {
                        if (wodWorkouts.get(position).getStatus() == 1) {
                            exercisesDetailActivityIntent.putExtra("isFromWorkoutHistory", true);
                        }
                    }
                    // This flag is set for every short click, whatever the history flag became.
                    exercisesDetailActivityIntent.putExtra("isFromCalendarWorkout", true);
                    context.startActivity(exercisesDetailActivityIntent);
                }
            }
        });
    }

    /**
     * RecyclerView Holder for calendar workout
     * Contains callback methods for on click and long click / returns the clicked view
     * Returns position and context of the clicked view
     */
    static class WorkoutViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        Context context;
        TextView vTitle;
        TextView scoreTx;
        TextView scoreLabel;
        ImageView likeImageView;
        ImageView checkImageView;
        RelativeLayout pointsLayout;

        /**
         * The constructor leaves this null, so it must be set before a tap reaches onClick or
         * onLongClick; onBindViewHolder sets it on every bind.
         */
        private ClickListener clickListener;

        WorkoutViewHolder(View v, Context context) {
            super(v);
            this.context = context;
            vTitle = (TextView) v.findViewById(R.id.overviewTxt);
            scoreTx = (TextView) v.findViewById(R.id.scoreTx);
            scoreLabel = (TextView) v.findViewById(R.id.scoreLabel);
            likeImageView = (ImageView) v.findViewById(R.id.likeImageView);
            checkImageView = (ImageView) v.findViewById(R.id.checkImageView);
            pointsLayout = (RelativeLayout) v.findViewById(R.id.pointsLayout);
            v.setOnClickListener(this);
            v.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            clickListener.onClick(v, getLayoutPosition(), false, context);
        }

        @Override
        public boolean onLongClick(View v) {
            clickListener.onClick(v, getLayoutPosition(), true, context);
            // Returning true consumes the long press, so no ordinary click follows it.
            return true;
        }

        void setClickListener(ClickListener clickListener) {
            this.clickListener = clickListener;
        }

        interface ClickListener {
            void onClick(View v, int position, boolean isLongClick, Context context);
        }
    }
}
