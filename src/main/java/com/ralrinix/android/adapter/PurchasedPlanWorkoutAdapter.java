/*
 * Binds training plans, each holding a list of workouts, to cards in a RecyclerView.
 * onCreateViewHolder inflates the card and records the parent's measured height. onBindViewHolder
 * then uses that height to size each card at about a third of the parent. Binding fills the title,
 * description, group or stored location, date range, a completion check with an optional score,
 * and the plan image through Glide, reading the preferences opened in the constructor. Each bind
 * also installs a click listener on the holder. It opens the detail screen when the plan has
 * exactly one workout and the selection screen otherwise.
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
import com.ralrinix.android.activity.ExercisesSelectionActivity;
import com.ralrinix.android.model.WODWorkoutList;
import com.ralrinix.android.model.WODWorkouts;

import java.io.Serializable;
import java.util.List;

/**
 * The list is stored as passed, not copied, so getItemCount and every bind read whatever it holds
 * at that moment.
 */
public class PurchasedPlanWorkoutAdapter extends RecyclerView.Adapter<PurchasedPlanWorkoutAdapter.WorkoutViewHolder> {
    /**
     * Height in pixels of the RecyclerView as measured when the latest holder was created; it
     * stays zero until onCreateViewHolder first runs.
     */
    private int cellHeight;
    private List<WODWorkoutList> wodWorkoutLists;
    private Context context;
    /**
     * Shared preferences file that supplies the stored location name and the isFromTrainingPlans
     * flag.
     */
    private static final String PREFS_FILE = "WODGlobalPrefs";
    /**
     * Characters that Uri.encode leaves as they are, besides letters and digits. A full image URL
     * keeps its scheme, slashes, query and any existing percent escapes, while other characters
     * such as spaces become escapes.
     */
    private static final String ALLOWED_URI_CHARS = "@#&=*+-_.,:!?()/~'%";
    private  SharedPreferences pref;

    public PurchasedPlanWorkoutAdapter(List<WODWorkoutList> wodWorkoutLists, Context context) {
        this.wodWorkoutLists = wodWorkoutLists;
        this.context = context;
        // Opened once in private mode; every bind reads from this same instance.
        pref = context.getSharedPreferences(PREFS_FILE,Context.MODE_PRIVATE);
    }

    @Override
    public int getItemCount() {
        return wodWorkoutLists.size();
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull final WorkoutViewHolder workoutViewHolder,final int index) {

        // Both faces are loaded from the app's assets on every bind; createFromAsset throws if
        // either font file is absent.
        Typeface robotoCondensedRegular = Typeface.createFromAsset(context.getResources().getAssets(), "RobotoCondensed-Regular.ttf");
        Typeface  robotoCondensedBold = Typeface.createFromAsset(context.getResources().getAssets(), "RobotoCondensed-Bold.ttf");

        // fixMeLater: Don't forget to set width and height of each cardView on this line,
        // TODO: These values are hardCoded at moment so need to do little math there
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, cellHeight / 3 - 10);

        //setting fixed margins
        layoutParams.setMargins(5, 5, 5, 5);
        // Each card is a third of the parent's height minus 10 px, with 5 px margins on every
        // side. With a parent measured at 900 px, a card is 900 / 3 - 10 = 290 px tall.
        workoutViewHolder.itemView.setLayoutParams(layoutParams);

        workoutViewHolder.vTitle.setText(wodWorkoutLists.get(index).getWorkout_name());
        // An empty description clears the text so that a recycled card does not keep the previous
        // plan's description.
        if (wodWorkoutLists.get(index).getDescription().isEmpty()){
            workoutViewHolder.vDesc.setText("");
        }else{
            workoutViewHolder.vDesc.setText(wodWorkoutLists.get(index).getDescription());
            workoutViewHolder.vDesc.setTypeface(robotoCondensedRegular);
        }

        workoutViewHolder.vTitle.setTypeface(robotoCondensedBold);


        // The plan's workouts drive the completion check, the score row and the choice of image.
        final List<WODWorkouts> wodWorkouts = wodWorkoutLists.get(index).getWorkouts();

        // Checking whether all workouts in this particular plan are completed
        boolean isWorkoutsCompleted = true;
        for (WODWorkouts workout: wodWorkouts) {

            // A workout counts as done only when its status is present and non-zero, and the first
            // null or 0 ends the scan. A plan with no workouts never enters the loop, so it is
            // treated as completed.
            if (workout.getStatus() == null || workout.getStatus().intValue() == 0 ){
                isWorkoutsCompleted = false;
                break;
            }
        }
        // A non-empty group name shows the group icon with that name; otherwise the card shows the
        // location icon with the location name stored in preferences.
        if (wodWorkoutLists.get(index).getGroup_name() != null && !wodWorkoutLists.get(index).getGroup_name().isEmpty() ){

            workoutViewHolder.locationImageView.setImageResource(R.drawable.group);
            workoutViewHolder.locationNameTxtView.setText(wodWorkoutLists.get(index).getGroup_name());
            workoutViewHolder.locationNameTxtView.setTypeface(robotoCondensedRegular);
        }else{
            workoutViewHolder.locationImageView.setImageResource(R.drawable.location);
            // With no stored LocationName the default null is passed, which a TextView shows as
            // empty text.
            workoutViewHolder.locationNameTxtView.setText(pref.getString("LocationName", null));
            workoutViewHolder.locationNameTxtView.setTypeface(robotoCondensedRegular);
        }

        // Hidden first so that a recycled card never keeps the previous plan's dates. INVISIBLE
        // rather than GONE keeps the space the row takes in the card.
        workoutViewHolder.calenderLayout.setVisibility(View.INVISIBLE);
        if (wodWorkoutLists.get(index).getStarting_date() != null && !wodWorkoutLists.get(index).getStarting_date().isEmpty()){
            workoutViewHolder.calenderLayout.setVisibility(View.VISIBLE);

            // Start and end dates that match, ignoring case, show as one date. Otherwise both are
            // joined, so start A and end B read as "A - B".
            if (wodWorkoutLists.get(index).getStarting_date().equalsIgnoreCase(wodWorkoutLists.get(index).getEnding_date())){

                workoutViewHolder.calenderDateTxtView.setText(wodWorkoutLists.get(index).getStarting_date());
            }else{

                workoutViewHolder.calenderDateTxtView.setText(wodWorkoutLists.get(index).getStarting_date()+" - "+ wodWorkoutLists.get(index).getEnding_date() );
            }
        }else{
            workoutViewHolder.calenderLayout.setVisibility(View.INVISIBLE);
        }
        // The check mark and score views start hidden on every bind, so a recycled card shows them
        // only when this plan qualifies.
        workoutViewHolder.checkImageview.setVisibility(View.INVISIBLE);
        workoutViewHolder.scoreLabel.setVisibility(View.INVISIBLE);
        workoutViewHolder.scoreTx.setVisibility(View.INVISIBLE);
        if (isWorkoutsCompleted) {

            workoutViewHolder.checkImageview.setVisibility(View.VISIBLE);

            // Now checking show score layout or not

            if (!pref.getBoolean("isFromTrainingPlans",false) && wodWorkouts.size() == 1 && !wodWorkouts.get(0).getScoring_unit().equalsIgnoreCase("None")){

                // Reached only for a completed plan whose isFromTrainingPlans preference is false
                // or absent, which holds exactly one workout, and whose scoring unit is anything
                // but "None" in any letter case.
                workoutViewHolder.scoreLabel.setVisibility(View.VISIBLE);
                workoutViewHolder.scoreTx.setVisibility(View.VISIBLE);
                workoutViewHolder.scoreLabel.setText(wodWorkouts.get(0).getScoring_type());
                workoutViewHolder.scoreTx.setText(wodWorkouts.get(0).getScore());
                workoutViewHolder.scoreTx.setTypeface(robotoCondensedBold);
                workoutViewHolder.scoreLabel.setTypeface(robotoCondensedRegular);
            }
        }else{
            workoutViewHolder.checkImageview.setVisibility(View.INVISIBLE);
            workoutViewHolder.scoreLabel.setVisibility(View.INVISIBLE);
            workoutViewHolder.scoreTx.setVisibility(View.INVISIBLE);
        }

        // Glide (image loading library) related code
        workoutViewHolder.progressBar.setVisibility(View.VISIBLE);
        // The first workout's image stands for the whole plan; a plan without workouts shows the
        // logo. The progress bar stays visible until one of the callbacks below hides it.
        if (!wodWorkouts.isEmpty() && wodWorkouts.get(0).getWorkout_image_url() != null && !wodWorkouts.get(0).getWorkout_image_url().isEmpty()){

            // The URL is percent-encoded before parsing, keeping the characters in
            // ALLOWED_URI_CHARS. A trailing "a b.jpg" becomes "a%20b.jpg", while "://", "?" and
            // "&" stay as they are.
            final Uri imgUri = Uri.parse(Uri.encode(wodWorkouts.get(0).getWorkout_image_url(), ALLOWED_URI_CHARS));
            // The homepage logo shows while loading and again if the request fails. This outer
            // target only places the image; the chained loads inside it set the scale type and
            // hide the progress bar.
            Glide.with(context).load(imgUri).error(R.drawable.homepage_logo).placeholder(R.drawable.homepage_logo).into(new GlideDrawableImageViewTarget(workoutViewHolder.workoutImageView) {
                @Override
                public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> animation) {
                    super.onResourceReady(resource, animation);

                    // Once the first load is ready, the same URI is loaded again into the same
                    // view. Only this second callback sets CENTER_CROP and hides the spinner, so
                    // the spinner stays up until the second load completes.
                    Glide.with(context).load(imgUri).into(new GlideDrawableImageViewTarget(workoutViewHolder.workoutImageView){
                        @Override
                        public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> animation) {
			                super.onResourceReady(resource, animation);
                            workoutViewHolder.workoutImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            workoutViewHolder.progressBar.setVisibility(View.GONE);

                        }
                    });

                }

                // On failure the logo is loaded as its own request so that the view gets
                // CENTER_INSIDE scaling and the progress bar is hidden; the error drawable alone
                // does neither.
                @Override
                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                    super.onLoadFailed(e, errorDrawable);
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
            // With no workouts or no image URL, the logo is shown centred inside the view and the
            // spinner is hidden once it is ready.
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
            // The position comes from the holder's layout position at click time, so the plan is
            // looked up again rather than through the index captured at bind.
            @Override
            public void onClick(View v, int position, boolean isLongClick, Context context) {

                // Long presses reach this listener too but start nothing; the holder still reports
                // them as handled.
                if (!isLongClick) {

                    // A plan with exactly one workout opens that workout's detail screen directly.
                    // Any other count, zero included, opens the selection screen with the whole
                    // plan.
                    if (wodWorkoutLists.get(position).getWorkouts().size() == 1 ){

                        List<WODWorkouts> wodWorkouts = wodWorkoutLists.get(position).getWorkouts();
                        Intent exercisesDetailActivityIntent = new Intent(context, ExercisesDetailActivity.class);
                        exercisesDetailActivityIntent.putExtra("wodWorkouts",wodWorkouts.get(0));
                        context.startActivity(exercisesDetailActivityIntent);
                    }else{
                        Intent exercisesSelectionActivityIntent = new Intent(context, ExercisesSelectionActivity.class);
                        // The plan is cast to Serializable for the extra, so WODWorkoutList has to
                        // implement it or the cast throws when the card is tapped.
                        exercisesSelectionActivityIntent.putExtra("wodWorkoutLists", (Serializable) wodWorkoutLists.get(position));
                        context.startActivity(exercisesSelectionActivityIntent);
                    }
                }
            }
        });
    }

    @NonNull
    @Override
    public WorkoutViewHolder onCreateViewHolder(@NonNull  ViewGroup viewGroup, int viewType) {
        View itemView = LayoutInflater.
                from(viewGroup.getContext()).
                inflate(R.layout.card_layout_training_plans, viewGroup, false);

        // Stores the parent's measured height for onBindViewHolder; each new holder overwrites it.
        cellHeight = viewGroup.getMeasuredHeight();

        // Initializing viewHolder class with itemView
        return new WorkoutViewHolder(itemView, viewGroup.getContext());
    }

    /**
     * Holds the card's views, looked up once, and forwards taps and long presses to the adapter's
     * listener with the holder's layout position and the parent's context.
     */
    static class WorkoutViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        // A click Listener is Created here so that we can perform events after clicking on item
        private ClickListener clickListener;
        /**
         * The parent RecyclerView's context; the listener uses it to start activities.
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
         * Every field is looked up once here by id in the inflated card. The holder then registers
         * itself as the card's click and long-click handler.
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

        /**
         * The listener has to be set before the first tap; onBindViewHolder sets it on every bind,
         * replacing the one from the previous plan.
         */
        @Override
        public void onClick(View v) {
            // A regular click is passed on with isLongClick set to false
            clickListener.onClick(v, getLayoutPosition(), false, context);
        }

        @Override
        public boolean onLongClick(View v) {
            clickListener.onClick(v, getLayoutPosition(), true, context);
            // Returning true marks the long press as handled, so no regular click follows it.
            return true;
        }

        void setClickListener(ClickListener clickListener) {
            this.clickListener = clickListener;
        }

        /**
         * The adapter implements this callback; isLongClick tells taps and long presses apart
         * within the one method.
         */
        interface ClickListener {
            void onClick(View v, int position, boolean isLongClick, Context context);
        }
    }
}
