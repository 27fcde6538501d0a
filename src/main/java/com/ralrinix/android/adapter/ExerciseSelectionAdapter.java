/*
 * Binds one workout plan to a RecyclerView as an optional header card at position 0 with the plan
 * description, followed by workout cards showing name, description, image, group or location, date
 * range, completion mark and score. getItemViewType picks the card kind for each position.
 * onCreateViewHolder inflates the card and records the parent height and the header height.
 * onBindViewHolder reads those heights to size workout rows so three fit under the header.
 * Plan-wide data comes from the WODWorkoutList and saved preferences, per-row data from the
 * workouts list, and a tap on a workout card opens its detail screen.
 */
package com.ralrinix.android.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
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
import com.ralrinix.android.activity.ExercisesDetailActivity;
import com.ralrinix.android.model.WODWorkoutList;
import com.ralrinix.android.model.WODWorkouts;

import java.io.Serializable;
import java.util.List;

public class ExerciseSelectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Characters that Uri.encode leaves as they are, so an image URL keeps its scheme, slashes and
     * query separators while spaces and other characters get percent-encoded; keeping "%" stops
     * existing escapes from being encoded twice.
     */
    private static final String ALLOWED_URI_CHARS = "@#&=*+-_.,:!?()/~'%";
    /**
     * Preferences file read during binding for the "LocationName" and "isFromTrainingPlans" keys.
     */
    private static final String PREFS_FILE = "WODGlobalPrefs";
    private List<WODWorkouts> workouts;
    private WODWorkoutList wodWorkoutLists;
    private Context context;
    private SharedPreferences pref;
    /**
     * cellHeight is the parent RecyclerView's measured height and headerCellHeight the header
     * card's natural height; both are set in onCreateViewHolder and stay 0 until a holder of the
     * matching kind has been created.
     */
    private int cellHeight, headerCellHeight;

    public ExerciseSelectionAdapter(List<WODWorkouts> workouts, WODWorkoutList wodWorkoutLists, Context context) {
        this.workouts = workouts;
        this.wodWorkoutLists = wodWorkoutLists;
        this.context = context;
        pref = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
    }

    @Override
    public int getItemCount() {
        return workouts.size();
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {

        // Loading fonts
        Typeface tfRegular = Typeface.createFromAsset(context.getResources().getAssets(), "RobotoCondensed-Regular.ttf");
        Typeface tfBold = Typeface.createFromAsset(context.getResources().getAssets(), "RobotoCondensed-Bold.ttf");

        // onCreateViewHolder only makes WorkoutViewHolder (type 0) or HeaderViewHolder (type 1),
        // so the else branch can cast without a check.
        if (holder instanceof WorkoutViewHolder) {
            final WorkoutViewHolder workoutHolder = (WorkoutViewHolder) holder;

            // Setting cell height and margins
            LinearLayout.LayoutParams layoutParams = new LinearLayout
                    .LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (((cellHeight - headerCellHeight) / 3) - 10));
            // The height set just above splits what the header leaves of the parent into thirds,
            // minus 10 px for these 5 px top and bottom margins: a parent of 1500 and a header of
            // 210 give (1290 / 3) - 10 = 420. Before any header holder exists, headerCellHeight is
            // 0, so the same parent gives 490.
            layoutParams.setMargins(5, 5, 5, 5);
            workoutHolder.itemView.setLayoutParams(layoutParams);

            workoutHolder.vTitle.setText(workouts.get(position).getName()); // workout name

            // A null or empty description clears the text, because a recycled holder may still
            // show the previous row's description.
            if (workouts.get(position).getDescription() != null && !(workouts.get(position).getDescription().isEmpty())) {
                workoutHolder.vDesc.setText(workouts.get(position).getDescription()); // workout detail
                workoutHolder.vDesc.setTypeface(tfRegular);
            } else workoutHolder.vDesc.setText("");

            // Apply fonts
            workoutHolder.vTitle.setTypeface(tfBold);
            workoutHolder.scoreLabel.setTypeface(tfRegular);
            workoutHolder.scoreTx.setTypeface(tfBold);

            // Show progress
            workoutHolder.progressBar.setVisibility(View.VISIBLE);

            // Loading workout's image
            if (workouts.get(position).getWorkout_image_url() != null && !(workouts.get(position).getWorkout_image_url().isEmpty())) {
                // The URL is percent-encoded with ALLOWED_URI_CHARS kept literal before it is
                // parsed. The progress bar shown above is hidden only by the innermost targets
                // below, so it stays up until a final image or the logo is in place.
                final Uri imgUri = Uri.parse(Uri.encode(workouts.get(position).getWorkout_image_url(), ALLOWED_URI_CHARS));
                // The logo serves as both placeholder and error image. When this first load
                // succeeds, the same URI is requested again into a fresh target. On failure, the
                // logo is loaded into its own target instead.
                Glide.with(context).load(imgUri)
                        .error(R.drawable.homepage_logo)
                        .placeholder(R.drawable.homepage_logo)
                        .into(new GlideDrawableImageViewTarget(workoutHolder.workoutImageView) {
                            @Override
                            public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> animation) {
                                super.onResourceReady(resource, animation);

                                // The second request for the same URI has its own target, which
                                // switches to CENTER_CROP and hides the spinner once the image is
                                // set.
                                Glide.with(context)
                                        .load(imgUri)
                                        .into(new GlideDrawableImageViewTarget(workoutHolder.workoutImageView) {
                                            @Override
                                            public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> animation) {
                                                super.onResourceReady(resource, animation);
                                                workoutHolder.workoutImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                                workoutHolder.progressBar.setVisibility(View.GONE);
                                            }
                                        });
                            }

                            @Override
                            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                super.onLoadFailed(e, errorDrawable);
                                // The logo fallback uses CENTER_INSIDE so the whole logo shows
                                // instead of being cropped to the card.
                                Glide.with(context)
                                        .load(R.drawable.homepage_logo)
                                        .into(new GlideDrawableImageViewTarget(workoutHolder.workoutImageView) {
                                            @Override
                                            public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> animation) {
                                                super.onResourceReady(resource, animation);
                                                workoutHolder.workoutImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                                                workoutHolder.progressBar.setVisibility(View.GONE);
                                            }
                                        });
                            }
                        });
            } else {
                // With no URL, the logo is loaded directly, using the same CENTER_INSIDE scaling
                // and spinner hiding as the failure path.
                Glide.with(context)
                        .load(R.drawable.homepage_logo)
                        .into(new GlideDrawableImageViewTarget(workoutHolder.workoutImageView) {
                            @Override
                            public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> animation) {
                                super.onResourceReady(resource, animation);
                                workoutHolder.workoutImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                                workoutHolder.progressBar.setVisibility(View.GONE);
                            }
                        });
            }

            // Checking for group
            if (wodWorkoutLists.getGroup_name() != null && !(wodWorkoutLists.getGroup_name().isEmpty())) { // group workout
                // A non-empty group name marks a group workout and shows the group icon with that
                // name. Otherwise the location icon and the stored "LocationName" preference are
                // shown, and a missing key sets the text to null.
                workoutHolder.locationImageView.setImageResource(R.drawable.group);
                workoutHolder.locationNameTxtView.setText(wodWorkoutLists.getGroup_name());
                workoutHolder.locationNameTxtView.setTypeface(tfRegular);
            } else { // non group workout
                workoutHolder.locationImageView.setImageResource(R.drawable.location);
                workoutHolder.locationNameTxtView.setText(pref.getString("LocationName", null));
                workoutHolder.locationNameTxtView.setTypeface(tfRegular);
            }

            // Checking for starting date & ending date
            workoutHolder.calenderLayout.setVisibility(View.INVISIBLE);
            // The calendar block stays INVISIBLE, keeping its space, unless a start date exists.
            // Start and end dates that are equal ignoring case show a single date, as "12 May".
            // Different dates show a range, as "12 May - 14 May".
            if (wodWorkoutLists.getStarting_date() != null && !(wodWorkoutLists.getStarting_date().isEmpty())) {
                workoutHolder.calenderLayout.setVisibility(View.VISIBLE);
                if (wodWorkoutLists.getStarting_date().equalsIgnoreCase(wodWorkoutLists.getEnding_date())) {
                    workoutHolder.calenderDateTxtView.setText(wodWorkoutLists.getStarting_date());
                } else {
                    workoutHolder.calenderDateTxtView.setText(wodWorkoutLists.getStarting_date() + " - " + wodWorkoutLists.getEnding_date());
                }
            } else workoutHolder.calenderLayout.setVisibility(View.INVISIBLE);

            // Reset first, because a recycled holder may have left these views visible from an
            // earlier row.
            workoutHolder.checkImageview.setVisibility(View.INVISIBLE);
            workoutHolder.scoreLabel.setVisibility(View.INVISIBLE);
            workoutHolder.scoreTx.setVisibility(View.INVISIBLE);

            // A non-null, non-zero status marks the workout as done and shows the check. The score
            // label and value appear only when "isFromTrainingPlans" is false and the scoring unit
            // is not "None". getScoring_unit must be non-null on this path.
            if (workouts.get(position).getStatus() != null && workouts.get(position).getStatus() != 0) {
                workoutHolder.checkImageview.setVisibility(View.VISIBLE);
                if (!pref.getBoolean("isFromTrainingPlans", false) && !workouts.get(position).getScoring_unit().equalsIgnoreCase("None")) {
                    workoutHolder.scoreLabel.setVisibility(View.VISIBLE);
                    workoutHolder.scoreTx.setVisibility(View.VISIBLE);
                    workoutHolder.scoreLabel.setText(workouts.get(position).getScoring_type());
                    workoutHolder.scoreTx.setText(workouts.get(position).getScore());
                }
            } else {
                workoutHolder.checkImageview.setVisibility(View.INVISIBLE);
                workoutHolder.scoreLabel.setVisibility(View.INVISIBLE);
                workoutHolder.scoreTx.setVisibility(View.INVISIBLE);
            }

            // The listener is set again on every bind, so a reused holder acts on its current
            // list. The position it receives is the holder's layout position at click time. Only a
            // short click opens ExercisesDetailActivity; a long click is consumed and does
            // nothing.
            workoutHolder.setClickListener(new WorkoutViewHolder.ClickListener() {
                @Override
                public void onClick(View v, int position, boolean isLongClick, Context context) {
                    if (!isLongClick) {
                        Intent exercisesDetailActivityIntent = new Intent(context, ExercisesDetailActivity.class);
                        // The cast needs the WODWorkouts instance to be Serializable at runtime,
                        // or it throws ClassCastException.
                        exercisesDetailActivityIntent.putExtra("wodWorkouts", (Serializable) workouts.get(position));
                        context.startActivity(exercisesDetailActivityIntent);
                    }
                }
            });
        } else {
            // Header rows show the plan description in bold; getItemViewType gives type 1 only
            // when that description is non-empty.
            final HeaderViewHolder headerHolder = (HeaderViewHolder) holder;
            headerHolder.overviewTxt.setText(wodWorkoutLists.getDescription());
            headerHolder.overviewTxt.setTypeface(tfBold);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 can be type 1 (header), and only when the plan description is non-empty.
        // A description such as "Warm up first" gives types 1, 0, 0, …, while a null or empty one
        // makes every position 0.
        int viewType = 0;
        // If we have overview txt, set header view type
        if (position == 0 && wodWorkoutLists.getDescription() != null && !wodWorkoutLists.getDescription().isEmpty()) {
            viewType = 1;
        }
        return viewType;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType == 0) {
            // Records the parent's current measured height for row sizing; if the parent has not
            // been measured yet, this is 0 and rows get a negative height.
            cellHeight = viewGroup.getMeasuredHeight();
            View v = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.card_layout_exercises_selection, viewGroup, false);
            holder = new WorkoutViewHolder(v, viewGroup.getContext());
        } else {
            View v = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.card_layout_exercises_selection_header, viewGroup, false);
            v.measure(0, 0);
            // measure(0, 0) passes UNSPECIFIED specs, so the header reports its natural
            // wrap-content height, which binding subtracts from the parent height.
            headerCellHeight = v.getMeasuredHeight();
            holder = new HeaderViewHolder(v, viewGroup.getContext());
        }
        return holder;
    }

    private static class HeaderViewHolder extends RecyclerView.ViewHolder {
        Context context;
        TextView overviewTxt;

        HeaderViewHolder(View v, Context context) {
            super(v);
            this.context = context;
            overviewTxt = v.findViewById(R.id.overviewTxt);
        }
    }

    /**
     * Registers itself for click and long click on the whole card and forwards both to
     * clickListener with its layout position and context, flagging which gesture occurred.
     */
    private static class WorkoutViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        Context context;
        TextView vTitle, vDesc, scoreTx, scoreLabel, calenderDateTxtView;
        protected TextView locationNameTxtView;
        protected ImageView workoutImageView, checkImageview, locationImageView;
        private ClickListener clickListener;
        ProgressBar progressBar;
        private LinearLayout calenderLayout;

        WorkoutViewHolder(View v, Context context) {
            super(v);
            this.context = context;
            vTitle = v.findViewById(R.id.title);
            vDesc = v.findViewById(R.id.overviewTxtView);
            scoreTx = v.findViewById(R.id.scoreTx);
            scoreLabel = v.findViewById(R.id.scoreLabel);
            locationNameTxtView = v.findViewById(R.id.locationNameTxtView);
            calenderDateTxtView = v.findViewById(R.id.calenderDateTxtView);
            calenderLayout = v.findViewById(R.id.calenderLayout);
            locationImageView = v.findViewById(R.id.locationImageView);
            workoutImageView = v.findViewById(R.id.workoutImageView);
            checkImageview = v.findViewById(R.id.checkImageview);
            progressBar = v.findViewById(R.id.progressBar);
            v.setOnClickListener(this);
            v.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View view) {
            clickListener.onClick(view, getLayoutPosition(), false, context);
        }

        @Override
        public boolean onLongClick(View view) {
            // Returning true consumes the long press so it does not also trigger a normal click.
            clickListener.onClick(view, getLayoutPosition(), true, context);
            return true;
        }

        /**
         * Must be set before the card can be clicked, otherwise onClick dereferences null;
         * onBindViewHolder sets it on every bind.
         */
        void setClickListener(ClickListener clickListener) {
            this.clickListener = clickListener;
        }

        /**
         * isLongClick lets the adapter tell a tap from a long press through one callback.
         */
        interface ClickListener {
            void onClick(View v, int position, boolean isLongClick, Context context);
        }

    }

}
