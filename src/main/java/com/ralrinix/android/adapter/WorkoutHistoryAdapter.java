/*
 * Binds a list of workout history records to RecyclerView cards, each showing name, group or
 * location, local date, an optional score, a favourite mark and an image loaded through Glide.
 * onCreateViewHolder records the parent's measured height, which onBindViewHolder then uses to
 * size every card. Because rows are recycled, each bind explicitly resets visibility, text and the
 * progress bar before filling them from the record at that position. A click, but not a long
 * click, opens ExercisesDetailActivity with the tapped record passed as a Serializable extra and a
 * flag marking it as coming from workout history.
 */
package com.ralrinix.android.adapter;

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
import com.ralrinix.android.model.WODWorkouts;
import com.ralrinix.android.utils.Utils;

import java.io.Serializable;
import java.util.List;

public class WorkoutHistoryAdapter extends RecyclerView.Adapter<WorkoutHistoryAdapter.WorkoutViewHolder> {

    private List<WODWorkouts> wodWorkouts;
    private Context context;
    private SharedPreferences pref;
    /**
     * Measured height of the parent RecyclerView, captured each time a view holder is created;
     * each card is sized from it so that roughly three cards fill the list.
     */
    private int cellHeight;
    private static final String PREFS_FILE = "WODGlobalPrefs";
    /**
     * Characters that Uri.encode leaves unescaped, so a full URL keeps its scheme, slashes, query
     * separators and existing percent escapes while other characters such as spaces are escaped.
     */
    private static final String ALLOWED_URI_CHARS = "@#&=*+-_.,:!?()/~'%";

    public WorkoutHistoryAdapter(List<WODWorkouts> wodWorkouts, Context context){

        this.wodWorkouts = wodWorkouts;
        this.context = context;
        pref = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
    }

    @Override
    public int getItemCount() {
        return wodWorkouts.size();
    }

    @NonNull
    @Override
    public WorkoutViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // If the parent has not been measured yet this is 0, which makes the computed card height
        // negative (0 / 3 - 10 = -10).
        cellHeight=viewGroup.getMeasuredHeight();
        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.card_layout_workout_history, viewGroup, false);

        return new WorkoutViewHolder(itemView,viewGroup.getContext());
    }

    @Override
    public void onBindViewHolder(@NonNull final WorkoutViewHolder holder, final int position) {

        Typeface custom_font_bold = Typeface.createFromAsset(context.getResources().getAssets(), "RobotoCondensed-Bold.ttf");
        Typeface custom_font_regular = Typeface.createFromAsset(context.getResources().getAssets(), "RobotoCondensed-Regular.ttf");

        // Card height is a third of the parent's height minus 10 pixels; for a 900 px list that is
        // 900 / 3 - 10 = 290 px, with a 5 px margin on every side.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, cellHeight / 3 - 10);
        layoutParams.setMargins(5, 5, 5, 5);
        holder.itemView.setLayoutParams(layoutParams);

        holder.likeImageView.setVisibility(View.GONE);
        holder.vTitle.setText(wodWorkouts.get(position).getName());
        // A non-empty group name takes priority: the group icon and name are shown; otherwise the
        // location icon and location name are used.
        if(wodWorkouts.get(position).getGroup_name()!=null && !wodWorkouts.get(position).getGroup_name().isEmpty()){
            holder.locationImageView.setImageResource(R.drawable.group);
            holder.locationNameTxtView.setText(wodWorkouts.get(position).getGroup_name());
            holder.locationNameTxtView.setTypeface(custom_font_regular);
        }else{
            holder.locationImageView.setImageResource(R.drawable.location);
            holder.locationNameTxtView.setText(wodWorkouts.get(position).getLocation_name());
            holder.locationNameTxtView.setTypeface(custom_font_regular);
        }
        // Both branches set visibility because a recycled card may still show the heart from the
        // record it displayed before.
        if(wodWorkouts.get(position).getIs_favorite()==1){
            holder.likeImageView.setVisibility(View.VISIBLE);
        }else{
            holder.likeImageView.setVisibility(View.GONE);
        }
        holder.dateTx.setText(Utils.utcToConvertLocalTime(wodWorkouts.get(position).getWorkout_date().toString(), context));

        holder.vTitle.setTypeface(custom_font_bold);
        holder.dateTx.setTypeface(custom_font_regular);

        // Score views start hidden and are shown only for scored workouts, so a recycled card
        // never keeps a previous workout's score.
        holder.scoreTx.setVisibility(View.INVISIBLE);
        holder.scoreLabel.setVisibility(View.INVISIBLE);

        // getScoring_unit() must be non-null here, since equalsIgnoreCase is called on it
        // directly; only the unit "None", in any letter case, hides the score.
        if (!wodWorkouts.get(position).getScoring_unit().equalsIgnoreCase("None")) {

            holder.scoreTx.setVisibility(View.VISIBLE);
            holder.scoreLabel.setVisibility(View.VISIBLE);
            holder.scoreTx.setText(wodWorkouts.get(position).getScore());
            holder.scoreLabel.setText(wodWorkouts.get(position).getScoring_type());

            holder.scoreTx.setTypeface(custom_font_bold);
            holder.scoreLabel.setTypeface(custom_font_regular);
        }

        // The progress bar is made visible on every bind and is hidden only from the Glide
        // resource-ready callbacks below.
        holder.progressBar.setVisibility(View.VISIBLE);
        if (wodWorkouts.get(position).getWorkout_image_url() != null && !wodWorkouts.get(position).getWorkout_image_url().isEmpty()) {
            final Uri imgUri = Uri.parse(Uri.encode(wodWorkouts.get(position).getWorkout_image_url(), ALLOWED_URI_CHARS));

            // The first request shows the logo as placeholder and error image; its callbacks then
            // decide the final scale type and when to hide the progress bar.
            Glide.with(context).load(imgUri)
                    .error(R.drawable.homepage_logo)
                    .placeholder(R.drawable.homepage_logo)
                    .into(new GlideDrawableImageViewTarget(holder.workoutImageView) {
                        @Override
                        public void onResourceReady(GlideDrawable drawable, GlideAnimation anim) {
                            super.onResourceReady(drawable, anim);

                            // After the first load succeeds, the same URI is loaded again into a
                            // fresh target whose callback switches the image to CENTER_CROP and
                            // hides the progress bar.
                            Glide.with(context).load(imgUri)
                                    .into(new GlideDrawableImageViewTarget(holder.workoutImageView) {
                                        @Override
                                        public void onResourceReady(GlideDrawable drawable, GlideAnimation anim) {
                                            super.onResourceReady(drawable, anim);
                                            holder.workoutImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

                                            // Hide ProgressBar once the Image is completely loaded
                                            holder.progressBar.setVisibility(View.GONE);
                                        }
                                    });
                        }

                        @Override
                        public void onLoadFailed(Exception exception, Drawable errorDrawable) {
                            super.onLoadFailed(exception, errorDrawable);
                            Glide.with(context).load(R.drawable.homepage_logo)
                                    .into(new GlideDrawableImageViewTarget(holder.workoutImageView) {
                                        @Override
                                        public void onResourceReady(GlideDrawable drawable, GlideAnimation anim) {
                                            super.onResourceReady(drawable, anim);
                                            holder.workoutImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                                            // Hide ProgressBar once the Image is completely loaded
                                            holder.progressBar.setVisibility(View.GONE);
                                        }
                                    });
                        }
                    });

        } else {
            // If no image is available, display the default logo
            Glide.with(context).load(R.drawable.homepage_logo)
                    .into(new GlideDrawableImageViewTarget(holder.workoutImageView) {
                        @Override
                        public void onResourceReady(GlideDrawable drawable, GlideAnimation anim) {
                            super.onResourceReady(drawable, anim);
                            holder.workoutImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                            // Hide ProgressBar once the Image is completely loaded
                            holder.progressBar.setVisibility(View.GONE);
                        }
                    });
        }

        // A new listener replaces the holder's previous one on each bind; the position it receives
        // is the holder's layout position at click time, not the position captured at bind time.
        holder.setClickListener(new WorkoutViewHolder.ClickListener() {
            @Override
            public void onClick(View v, int position, boolean isLongClick, Context context) {
                // Long clicks reach this listener too but do nothing here.
                if (!isLongClick) {

                    Intent exercisesDetailActivityIntent = new Intent(context, ExercisesDetailActivity.class);
                    // The cast requires WODWorkouts to implement Serializable; otherwise it throws
                    // ClassCastException when the card is tapped.
                    exercisesDetailActivityIntent.putExtra("wodWorkouts",
                            (Serializable) wodWorkouts.get(position));
                    exercisesDetailActivityIntent.putExtra("isFromWorkoutHistory", true);
                    context.startActivity(exercisesDetailActivityIntent);
                }
            }
        });
    }

    /**
     * Caches the card's child views once per inflated layout and forwards both tap kinds to a
     * single ClickListener, marking which kind it was.
     */
    static class WorkoutViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        Context context;

        TextView vTitle;
        TextView dateTx;
        TextView scoreTx;
        TextView scoreLabel;
        ImageView likeImageView;
        protected TextView locationNameTxtView;
        protected ImageView locationImageView;
        protected ImageView workoutImageView;
        ProgressBar progressBar;

        private WorkoutViewHolder.ClickListener clickListener;

        WorkoutViewHolder(View v, Context context) {
            super(v);
            this.context = context;
            vTitle = (TextView) v.findViewById(R.id.title);
            dateTx = (TextView) v.findViewById(R.id.dateTx);
            scoreTx = (TextView) v.findViewById(R.id.scoreTx);
            scoreLabel = (TextView) v.findViewById(R.id.scoreLabel);
            locationNameTxtView = (TextView) v.findViewById(R.id.locationNameTxtView);
            locationImageView = (ImageView) v.findViewById(R.id.locationImageView);
            workoutImageView = (ImageView) v.findViewById(R.id.workoutImageView);
            likeImageView = (ImageView) v.findViewById(R.id.likeImageView);
            progressBar = (ProgressBar) v.findViewById(R.id.progressBar);

            // The holder itself receives both click kinds; clickListener must be set through
            // setClickListener before the first tap, which onBindViewHolder does on every bind.
            v.setOnClickListener(this);
            v.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getLayoutPosition gives the row's current position in the layout, which can differ
            // from the position it had when it was bound.
            clickListener.onClick(v, getLayoutPosition(), false, context);
        }

        @Override
        public boolean onLongClick(View v) {
            clickListener.onClick(v, getLayoutPosition(), true, context);
            // Returning true consumes the long press, so no ordinary click is delivered after it.
            return true;
        }

        void setClickListener(WorkoutViewHolder.ClickListener clickListener) {
            this.clickListener = clickListener;
        }

        interface ClickListener {

            void onClick(View v, int position, boolean isLongClick, Context context);

        }

    }
}
