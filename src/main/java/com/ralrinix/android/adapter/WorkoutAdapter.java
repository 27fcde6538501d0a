/*
 * Shows workout categories as card rows, each with a title and a bundled drawable picked through a
 * shuffled index list. The constructor reads the image count from shared preferences and builds
 * that index list with Utils.getRandomArrayNumbers. onCreateViewHolder records the parent height,
 * which sets each row to about a third of it. Tapping the first row stores a flag in preferences
 * and opens TodayWorkoutsActivity with the workout lists. Tapping any other row stores the
 * opposite flag and opens TrainingPlanActivity.
 */
package com.ralrinix.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.ralrinix.android.R;
import com.ralrinix.android.activity.TodayWorkoutsActivity;
import com.ralrinix.android.activity.TrainingPlanActivity;
import com.ralrinix.android.model.WODWorkoutList;
import com.ralrinix.android.utils.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class WorkoutAdapter extends RecyclerView.Adapter<WorkoutAdapter.WorkoutViewHolder> {
    private static final String PREFS_FILE = "WODGlobalPrefs";
    private SharedPreferences pref;
    private Context context;
    private int cellHeight;
    private List<String> titles;
    /**
     * Index list from Utils.getRandomArrayNumbers, indexed modulo the stored image count when
     * choosing each row's drawable.
     */
    private ArrayList<Integer> randomArrayNumbers;
    private List<WODWorkoutList> wodWorkoutLists;

    public WorkoutAdapter(Context context, List<String> titles, List<WODWorkoutList> wodWorkoutLists) {

        this.context = context;
        this.titles = titles;
        this.wodWorkoutLists = wodWorkoutLists;

        pref = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        // The image count defaults to 14 when "workoutImageCount" has not been stored.
        randomArrayNumbers = Utils.getRandomArrayNumbers(pref.getInt("workoutImageCount",14));
    }

    @Override
    public int getItemCount() {
        // Row count comes from the titles alone; wodWorkoutLists is passed on whole when the first
        // row is tapped.
        return titles.size();
    }

    @Override
    public void onBindViewHolder(@NonNull final WorkoutViewHolder workoutViewHolder,final int index) {

        Typeface tfCondensedBold = Typeface.createFromAsset(context.getResources().getAssets(), "RobotoCondensed-Bold.ttf");

        // For a 900 px parent each row is 900 / 3 - 10 = 290 px, plus 5 px margins on each side.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, cellHeight / 3 - 10);
        layoutParams.setMargins(5, 5, 5, 5);
        workoutViewHolder.itemView.setLayoutParams(layoutParams);

        workoutViewHolder.vTitle.setText(titles.get(index));
        workoutViewHolder.vTitle.setTypeface(tfCondensedBold);

        workoutViewHolder.progressBar.setVisibility(View.VISIBLE);

        // Rows beyond the image count wrap around: with a count of 14, index 15 uses element 1 of
        // the list, and its value forms the name "wod_image_" plus that number.
        String mDrawableName = "wod_image_"+String.valueOf(randomArrayNumbers.get(index % pref.getInt("workoutImageCount",14)));
        // getIdentifier looks the drawable up by name at run time and returns 0 when no drawable
        // has that name.
        int resID = context.getResources().getIdentifier(mDrawableName, "drawable", context.getPackageName());

        // The spinner shown above is hidden once Glide delivers the image; no scale type is set
        // here.
        Glide.with(context).load(resID).into(new GlideDrawableImageViewTarget(workoutViewHolder.workoutImageView) {
            @Override
            public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> animation) {
                super.onResourceReady(resource, animation);
                workoutViewHolder.progressBar.setVisibility(View.GONE);

            }
        });

        workoutViewHolder.setClickListener(new WorkoutViewHolder.ClickListener() {
            @Override
            public void onClick(View v, int position, boolean isLongClick,Context context) {
                if (!isLongClick) {
                    // Only position 0 leads to today's workouts, and every other row opens the
                    // training plans screen.
                    if (position == 0) {

                        SharedPreferences.Editor editor = pref.edit();
                        // apply updates the in-memory preferences at once and writes to disk in
                        // the background, so the flag is in place before the activity is started.
                        editor.putBoolean("isFromTrainingPlans", false);
                        editor.apply();

                        Intent todayWorkoutsActivityIntent = new Intent(context, TodayWorkoutsActivity.class);
                        // The list is cast to Serializable to fit putExtra, so the runtime list
                        // passed in must be serializable.
                        todayWorkoutsActivityIntent.putExtra("wodWorkoutLists", (Serializable) wodWorkoutLists);
                        todayWorkoutsActivityIntent.putExtra("category", 1);
                        context.startActivity(todayWorkoutsActivityIntent);
                    } else {

                        SharedPreferences.Editor editor = pref.edit();
                        editor.putBoolean("isFromTrainingPlans", true);
                        editor.apply();

                        Intent trainingPlanActivityIntent = new Intent(context, TrainingPlanActivity.class);
                        context.startActivity(trainingPlanActivityIntent);
                    }
                }
            }
        });


    }


    @NonNull
    @Override
    public WorkoutViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card_layout_workout, viewGroup, false);
        // Parent height in pixels at the time the holder is created; binds use the latest value.
        cellHeight = viewGroup.getMeasuredHeight();
        return new WorkoutViewHolder(v,viewGroup.getContext());
    }

    static class WorkoutViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener{

        TextView vTitle;
        protected ImageView workoutImageView;
        Context context;
        ProgressBar progressBar;

        private  ClickListener clickListener;

        WorkoutViewHolder(View v,Context context) {
            super(v);
            this.context = context;
            vTitle = v.findViewById(R.id.title);
            workoutImageView = v.findViewById(R.id.workoutImageView);
            progressBar = v.findViewById(R.id.progressBar);

            // Both taps and long presses go to one ClickListener, which the adapter sets on each
            // bind.
            v.setOnClickListener(this);
            v.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            clickListener.onClick(v, getLayoutPosition(), false,context);
        }

        @Override
        public boolean onLongClick(View v) {
            clickListener.onClick(v, getLayoutPosition(), true,context);
            // Returning true consumes the long press, so no normal click follows it; the adapter
            // ignores long presses.
            return true;
        }

        void setClickListener(ClickListener clickListener) {
            this.clickListener = clickListener;
        }

        interface ClickListener {
            void onClick(View v, int position, boolean isLongClick,Context context);
        }

    }
}
