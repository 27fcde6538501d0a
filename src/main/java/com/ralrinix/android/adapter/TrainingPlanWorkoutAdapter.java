/*
 * Binds each workout of one training plan into a card that shows its name, description and image,
 * with a progress bar over the image until Glide delivers a drawable. onCreateViewHolder inflates
 * the card, and the holder looks up its views once. onBindViewHolder reads the workout at the
 * given position from the plan's workout list and fills those views. Images load from the
 * workout's URL when one is present, otherwise from a bundled drawable.
 */
package com.ralrinix.android.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.ralrinix.android.R;
import com.ralrinix.android.model.WODTrainingPlanDetails;

public class TrainingPlanWorkoutAdapter extends RecyclerView.Adapter<TrainingPlanWorkoutAdapter.WorkoutViewHolder> {

    private Context context;
    /**
     * Characters that Uri.encode leaves as they are, besides letters, digits and its own
     * unreserved set. A full URL therefore keeps its slashes, colons, query and existing percent
     * escapes, while spaces and similar characters are escaped; for example "a/b c.jpg" becomes
     * "a/b%20c.jpg".
     */
    private static final String ALLOWED_URI_CHARS = "@#&=*+-_.,:!?()/~'%";
    private WODTrainingPlanDetails wodTrainingPlanDetails;


    public TrainingPlanWorkoutAdapter(WODTrainingPlanDetails wodTrainingPlanDetails, Context context) {
        this.context = context;
        this.wodTrainingPlanDetails = wodTrainingPlanDetails;
    }


    @Override
    public int getItemCount() {
        // The count follows the plan's workout list, so the plan must hold a non-null list
        // whenever the RecyclerView asks.
        return wodTrainingPlanDetails.getWorkouts().size();
    }

    @Override
    public void onBindViewHolder(@NonNull final WorkoutViewHolder workoutViewHolder, int position) {

        // Both fonts are loaded from the app's assets on every bind and must exist there under
        // these exact file names.
        Typeface robotoCondensedBold = Typeface.createFromAsset(context.getResources().getAssets(), "RobotoCondensed-Bold.ttf");
        Typeface robotoCondensedRegular = Typeface.createFromAsset(context.getResources().getAssets(), "RobotoCondensed-Regular.ttf");

        workoutViewHolder.name.setTypeface(robotoCondensedBold);
        workoutViewHolder.description.setTypeface(robotoCondensedRegular);

        workoutViewHolder.name.setText(wodTrainingPlanDetails.getWorkouts().get(position).getName());
        workoutViewHolder.description.setText(wodTrainingPlanDetails.getWorkouts().get(position).getDescription());
        // Shown on each bind because a recycled holder may have had it hidden by an earlier load;
        // the Glide targets below hide it again.
        workoutViewHolder.progressBar.setVisibility(View.VISIBLE);

        // A null or empty URL falls to the else branch, which shows the bundled no-image drawable
        // instead.
        if ( wodTrainingPlanDetails.getWorkouts().get(position).getImage_url() != null && !wodTrainingPlanDetails.getWorkouts().get(position).getImage_url().isEmpty()) {

            // Escapes the raw URL before parsing, keeping the characters listed in
            // ALLOWED_URI_CHARS.
            final Uri imgUri = Uri.parse(Uri.encode(wodTrainingPlanDetails.getWorkouts().get(position).getImage_url(), ALLOWED_URI_CHARS));
            // Wraps the card's ImageView so the progress bar is hidden both when the image arrives
            // and when loading fails; the super calls keep Glide's own handling of the ImageView.
            GlideDrawableImageViewTarget imageViewTarget = new GlideDrawableImageViewTarget(workoutViewHolder.workoutImageView) {
                @Override
                public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> animation) {
                    super.onResourceReady(resource, animation);
                    workoutViewHolder.progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                    super.onLoadFailed(e, errorDrawable);
                    workoutViewHolder.progressBar.setVisibility(View.GONE);
                }
            };

            // The no-image drawable stands in while the request is in flight.
            Glide.with(context).load(imgUri).placeholder(R.drawable.noimage).into(imageViewTarget);

        } else {
            GlideDrawableImageViewTarget imageViewTarget = new GlideDrawableImageViewTarget(workoutViewHolder.workoutImageView) {
                @Override
                public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> animation) {
                    super.onResourceReady(resource, animation);
                    workoutViewHolder.progressBar.setVisibility(View.GONE);
                }
            };

            // Loads the bundled drawable through the same kind of target, so the progress bar is
            // hidden once it is ready.
            Glide.with(context).load(R.drawable.noimage).into(imageViewTarget);
        }

    }

    @NonNull
    @Override
    public WorkoutViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {

        // attachToRoot is false because RecyclerView adds the item view to its parent itself.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card_layout_training_plan_workout, viewGroup, false);
        return new WorkoutViewHolder(v, viewGroup.getContext());

    }

    /**
     * Holds the card's views, found once per inflated card so that binding does not search the
     * layout again.
     */
    static class WorkoutViewHolder extends RecyclerView.ViewHolder {

        Context context;
        TextView description;
        protected TextView name;
        protected ImageView workoutImageView;
        ProgressBar progressBar;

        WorkoutViewHolder(View itemView, Context context) {
            super(itemView);
            this.context = context;
            name = itemView.findViewById(R.id.name);
            description = itemView.findViewById(R.id.workoutDescription);
            workoutImageView = itemView.findViewById(R.id.workoutImage);
            progressBar = itemView.findViewById(R.id.progressBarWorkout);
        }
    }
}
