/*
 * Binds single workouts to cards in a RecyclerView. onCreateViewHolder inflates the card and
 * stores the parent's measured height, from which onBindViewHolder sizes each card. Binding fills
 * the name, description, date range, a completion check with an optional score, and the workout
 * image through Glide, reading the preferences opened in the constructor. A tap on a card opens
 * the detail screen for the workout bound to it.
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
import com.ralrinix.android.model.WODWorkouts;

import java.io.Serializable;
import java.util.List;

/**
 * The workout list is kept as passed, not copied, so its current size and contents are read on
 * every count and bind.
 */
public class TodaysWorkoutAdapter extends RecyclerView.Adapter<TodaysWorkoutAdapter.WorkoutViewHolder> {

    /**
     * Parent height in pixels, recorded each time a holder is created; zero until then.
     */
    private int cellHeight;
    private List<WODWorkouts> wodWorkoutLists;
    private SharedPreferences pref;
    private Context context;
    /**
     * Preferences file that holds the isFromTrainingPlans flag read during binding.
     */
    private static final String PREFS_FILE = "WODGlobalPrefs";
    /**
     * Besides letters and digits, Uri.encode keeps these characters, so a full URL survives
     * encoding while characters such as spaces are escaped.
     */
    private static final String ALLOWED_URI_CHARS = "@#&=*+-_.,:!?()/~'%";

    public TodaysWorkoutAdapter(List<WODWorkouts> wodWorkoutLists, Context context) {
        this.wodWorkoutLists = wodWorkoutLists;
        this.context = context;
        // Opened once in private mode and reused for every bind.
        pref = context.getSharedPreferences(PREFS_FILE,Context.MODE_PRIVATE);
    }

    @Override
    public int getItemCount() {
        return wodWorkoutLists.size();
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull final WorkoutViewHolder workoutViewHolder, @SuppressLint("RecyclerView") final int index) {

        // Both faces are read from assets on every bind; a missing font file makes createFromAsset
        // throw.
        Typeface robotoCondensedRegular = Typeface.createFromAsset(context.getResources().getAssets(), "RobotoCondensed-Regular.ttf");
        Typeface robotoCondensedBold = Typeface.createFromAsset(context.getResources().getAssets(), "RobotoCondensed-Bold.ttf");
        /**
         * Don't forget to set width and height of each cardView on next line,
         * These values are hardCoded at moment so need to do little math there
         */
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, cellHeight / 3 - 10);

        //setting fixed margins
        layoutParams.setMargins(5, 5, 5, 5);
        // Cards take a third of the parent's height less 10 px, with 5 px margins. A parent
        // measured at 600 px gives 600 / 3 - 10 = 190 px per card.
        workoutViewHolder.itemView.setLayoutParams(layoutParams);

        // The title is the workout's name. An empty description is cleared so that a recycled card
        // shows none of the previous workout's text.
        workoutViewHolder.vTitle.setText(wodWorkoutLists.get(index).getName());

        if (wodWorkoutLists.get(index).getDescription().isEmpty()){
            workoutViewHolder.vDesc.setText("");
        }else{
            workoutViewHolder.vDesc.setText(wodWorkoutLists.get(index).getDescription());
            workoutViewHolder.vDesc.setTypeface(robotoCondensedRegular);
        }
        workoutViewHolder.vTitle.setTypeface(robotoCondensedBold);


        // The date row is hidden up front so that recycled cards drop stale dates; INVISIBLE still
        // keeps the row's space in the card.
        workoutViewHolder.calenderLayout.setVisibility(View.INVISIBLE);
        if (wodWorkoutLists.get(index).getStarting_date() != null && !wodWorkoutLists.get(index).getStarting_date().isEmpty()){
            workoutViewHolder.calenderLayout.setVisibility(View.VISIBLE);

            // Equal start and end dates, ignoring case, show once; otherwise start A and end B
            // show as "A - B".
            if (wodWorkoutLists.get(index).getStarting_date().equalsIgnoreCase(wodWorkoutLists.get(index).getEnding_date())){

                workoutViewHolder.calenderDateTxtView.setText(wodWorkoutLists.get(index).getStarting_date());
            }else{

                workoutViewHolder.calenderDateTxtView.setText(wodWorkoutLists.get(index).getStarting_date()+" - "+ wodWorkoutLists.get(index).getEnding_date() );
            }
        }else{
            workoutViewHolder.calenderLayout.setVisibility(View.INVISIBLE);
        }

        // The check and score views reset to hidden on each bind, so only a qualifying workout
        // makes them visible.
        workoutViewHolder.checkImageview.setVisibility(View.INVISIBLE);
        workoutViewHolder.scoreLabel.setVisibility(View.INVISIBLE);
        workoutViewHolder.scoreTx.setVisibility(View.INVISIBLE);
        // Only a status of exactly 1 counts as done and shows the check mark.
        if(wodWorkoutLists.get(index).getStatus() == 1){

            workoutViewHolder.checkImageview.setVisibility(View.VISIBLE);
            // The score row also needs the isFromTrainingPlans preference to be false or absent,
            // and a scoring unit other than "None" in any letter case. The label then shows the
            // scoring type and the value shows the score.
            if (!pref.getBoolean("isFromTrainingPlans",false) && !wodWorkoutLists.get(index).getScoring_unit().equalsIgnoreCase("None")){

                workoutViewHolder.scoreLabel.setVisibility(View.VISIBLE);
                workoutViewHolder.scoreTx.setVisibility(View.VISIBLE);

                workoutViewHolder.scoreLabel.setText(wodWorkoutLists.get(index).getScoring_type());
                workoutViewHolder.scoreTx.setText(wodWorkoutLists.get(index).getScore());
                workoutViewHolder.scoreTx.setTypeface(robotoCondensedBold);
                workoutViewHolder.scoreLabel.setTypeface(robotoCondensedRegular);
            }
        }
        else{
            workoutViewHolder.checkImageview.setVisibility(View.INVISIBLE);
            workoutViewHolder.scoreLabel.setVisibility(View.INVISIBLE);
            workoutViewHolder.scoreTx.setVisibility(View.INVISIBLE);
        }

        workoutViewHolder.progressBar.setVisibility(View.VISIBLE);
        // With a non-empty image URL, the workout's own image is loaded; otherwise the logo is
        // shown.
        if (wodWorkoutLists.get(index).getWorkout_image_url() != null && !wodWorkoutLists.get(index).getWorkout_image_url().isEmpty()) {

            // The URL is percent-encoded while keeping ALLOWED_URI_CHARS, so "my pic.png" in a
            // path becomes "my%20pic.png" and separators stay intact.
            final Uri imgUri = Uri.parse(Uri.encode(wodWorkoutLists.get(index).getWorkout_image_url(), ALLOWED_URI_CHARS));
            // The logo is both the placeholder and the error image. This target chains to the
            // requests below, which set the scale type and hide the spinner.
            Glide.with(context).load(imgUri).error(R.drawable.homepage_logo).placeholder(R.drawable.homepage_logo).into(new GlideDrawableImageViewTarget(workoutViewHolder.workoutImageView) {
                @Override
                public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> animation) {
                    super.onResourceReady(resource, animation);

                    // After the first load, the same URI is loaded again into the same view. Only
                    // this second callback applies CENTER_CROP and hides the spinner.
                    Glide.with(context).load(imgUri).into(new GlideDrawableImageViewTarget(workoutViewHolder.workoutImageView){
                        @Override
                        public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> animation) {
			                super.onResourceReady(resource, animation);
                                workoutViewHolder.workoutImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                workoutViewHolder.progressBar.setVisibility(View.GONE);
			                }
                    });

                }

                @Override
                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                    super.onLoadFailed(e, errorDrawable);
                    // A failed load triggers a separate logo request so that the view gets
                    // CENTER_INSIDE and the spinner is hidden, which the error drawable by itself
                    // would not do.
                    Glide.with(context).load(R.drawable.homepage_logo).into(new GlideDrawableImageViewTarget(workoutViewHolder.workoutImageView){
                        @Override
                        public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> animation) {
			                super.onResourceReady(resource, animation);
                                workoutViewHolder.workoutImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                                workoutViewHolder.progressBar.setVisibility(View.GONE);
			                }
                    });
                }
            });
        }else{
            // With no image URL, the logo is centred inside the view and the spinner goes away
            // once it is ready.
            Glide.with(context).load(R.drawable.homepage_logo).into(new GlideDrawableImageViewTarget(workoutViewHolder.workoutImageView){
                @Override
                public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> animation) {
                    super.onResourceReady(resource, animation);
                    workoutViewHolder.workoutImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    workoutViewHolder.progressBar.setVisibility(View.GONE);
                }
            });
        }

        // When UserClicks on Workout Card this code running there.
        workoutViewHolder.setClickListener(new WorkoutViewHolder.ClickListener() {
            @Override
            public void onClick(View v, int position, boolean isLongClick, Context context) {

                // Long presses are handled by the holder but start nothing here.
                if (!isLongClick) {

                    Intent exercisesDetailActivityIntent = new Intent(context, ExercisesDetailActivity.class);
                    // This uses the index captured when the card was last bound, not the position
                    // passed to the callback. The workout is cast to Serializable for the extra,
                    // so its class has to implement it or the cast throws on tap.
                    exercisesDetailActivityIntent.putExtra("wodWorkouts", (Serializable) wodWorkoutLists.get(index));
                    context.startActivity(exercisesDetailActivityIntent);
                }
            }
        });
    }

    @NonNull
    @Override
    public WorkoutViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View itemView = LayoutInflater.
                from(viewGroup.getContext()).
                inflate(R.layout.card_layout_todays_workout, viewGroup, false);

        // Saved for onBindViewHolder to size cards; each newly created holder overwrites it.
        cellHeight = viewGroup.getMeasuredHeight();

        // Initializing viewHolder class with itemView
        return new WorkoutViewHolder(itemView, viewGroup.getContext());
    }

    /**
     * Holds the card's views, found once, and passes taps and long presses to the adapter's
     * listener with the layout position and the parent's context.
     */
    static class WorkoutViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        // A click Listener is Created here so that we can perform events after clicking on item
        private ClickListener clickListener;
        /**
         * The parent's context, handed to the listener so that it can start the detail activity.
         */
        Context context;
        TextView vTitle;
        TextView vDesc;
        protected ImageView workoutImageView;
        protected ImageView checkImageview;
        protected TextView locationNameTxtView;
        TextView calenderDateTxtView;
        private LinearLayout calenderLayout;
        protected ImageView locationImageView;
        TextView scoreTx;
        TextView scoreLabel;
        ProgressBar progressBar;

        /**
         * Each view is looked up once by id in the inflated card, and the holder registers itself
         * for both click kinds on the card.
         */
        WorkoutViewHolder(View v, Context context) {
            super(v);
            this.context = context;
            vTitle = v.findViewById(R.id.title);
            vDesc = v.findViewById(R.id.overviewTxtView);
            workoutImageView = v.findViewById(R.id.workoutImageView);
            checkImageview = v.findViewById(R.id.checkImageview);
            locationNameTxtView = v.findViewById(R.id.locationNameTxtView);
            calenderDateTxtView = v.findViewById(R.id.calenderDateTxtView);
            calenderLayout = v.findViewById(R.id.calenderLayout);
            locationImageView = v.findViewById(R.id.locationImageView);
            scoreTx = v.findViewById(R.id.scoreTx);
            scoreLabel = v.findViewById(R.id.scoreLabel);
            progressBar = v.findViewById(R.id.progressBar);

            v.setOnClickListener(this);
            v.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // A regular click is passed on with isLongClick set to false
            clickListener.onClick(v, getLayoutPosition(), false, context);
        }

        @Override
        public boolean onLongClick(View v) {
            clickListener.onClick(v, getLayoutPosition(), true, context);
            // Returning true consumes the long press, so no ordinary click fires after it.
            return true;
        }

        /**
         * onBindViewHolder calls this on every bind, replacing the previous listener.
         */
        void setClickListener(ClickListener clickListener) {
            this.clickListener = clickListener;
        }

        /**
         * Single callback for both click kinds; isLongClick tells them apart.
         */
        interface ClickListener {
            void onClick(View v, int position, boolean isLongClick, Context context);
        }
    }
}
