/*
 * Lists the available training plans as clickable cards, each sized to a third of the list's
 * height, showing a title, price, description, a group or location line and an image.
 * onCreateViewHolder records the parent's measured height in cellHeight, and onBindViewHolder then
 * uses it for the card size, so the two methods share that field. Images load from the plan's URL
 * in two passes and fall back to a bundled logo when the URL is missing or the load fails. A short
 * click on a card opens AvailablePlanActivity with the plan passed as a Serializable extra; a long
 * click is consumed without any action.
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
import com.ralrinix.android.activity.AvailablePlanActivity;
import com.ralrinix.android.model.WODTrainingPlanDetails;

import java.io.Serializable;
import java.util.ArrayList;

public class TrainingPlansAvailableAdapter extends RecyclerView.Adapter<TrainingPlansAvailableAdapter.WorkoutViewHolder> {

    private Context context;
    private static final String ALLOWED_URI_CHARS = "@#&=*+-_.,:!?()/~'%";
    private ArrayList<WODTrainingPlanDetails> wodTrainingPlanDetailsList;
    private static final String PREFS_FILE = "WODGlobalPrefs";
    /**
     * Parent height in pixels as last seen by onCreateViewHolder. RecyclerView creates a holder
     * before binding it, so the field is written before any bind reads it.
     */
    private int cellHeight;
    private SharedPreferences pref;

    //constructor
    public TrainingPlansAvailableAdapter(ArrayList<WODTrainingPlanDetails> wodTrainingPlanDetailsList, Context context) {
        this.wodTrainingPlanDetailsList = wodTrainingPlanDetailsList;
        this.context = context;
        // Opens the app-private preferences file by name, once per adapter.
        pref = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
    }


    @Override
    public int getItemCount() {
        return wodTrainingPlanDetailsList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull final WorkoutViewHolder workoutViewHolder, @SuppressLint("RecyclerView") final int position) {

        Typeface robotoCondensedRegular = Typeface.createFromAsset(context.getResources().getAssets(), "RobotoCondensed-Regular.ttf");
        Typeface robotoCondensedBold = Typeface.createFromAsset(context.getResources().getAssets(), "RobotoCondensed-Bold.ttf");

        // Each card gets a third of the parent's height minus 10 px, which leaves room for its 5
        // px top and bottom margins. For a parent measured at 900 px, 900 / 3 - 10 = 290, and with
        // 10 px of margin that makes 300, so three cards fill the view. Integer division drops
        // remainders, so 1000 gives 323.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, cellHeight / 3 - 10);
        layoutParams.setMargins(5, 5, 5, 5);
        workoutViewHolder.itemView.setLayoutParams(layoutParams);

        workoutViewHolder.vTitle.setText(wodTrainingPlanDetailsList.get(position).getName());
        workoutViewHolder.vPrice.setText(wodTrainingPlanDetailsList.get(position).getPrice());

        // An empty description clears the text so a recycled card does not keep the previous
        // plan's text; the typeface is set only when there is text.
        if (wodTrainingPlanDetailsList.get(position).getDescription().isEmpty()) {
            workoutViewHolder.vDesc.setText("");
        } else {
            workoutViewHolder.vDesc.setText(wodTrainingPlanDetailsList.get(position).getDescription());
            workoutViewHolder.vDesc.setTypeface(robotoCondensedRegular);
        }

        workoutViewHolder.vTitle.setTypeface(robotoCondensedBold);
        workoutViewHolder.vPrice.setTypeface(robotoCondensedBold);

        // Plans with a non-empty groups value show the group icon and that text; otherwise the
        // location icon and the location are shown, with the same font either way.
        if ((wodTrainingPlanDetailsList.get(position).getGroups() != null) && (!wodTrainingPlanDetailsList.get(position).getGroups().isEmpty())) {
            workoutViewHolder.locationImageView.setImageResource(R.drawable.group);
            workoutViewHolder.locationNameTxtView.setText(wodTrainingPlanDetailsList.get(position).getGroups());
            workoutViewHolder.locationNameTxtView.setTypeface(robotoCondensedRegular);
        } else {
            workoutViewHolder.locationImageView.setImageResource(R.drawable.location);
            workoutViewHolder.locationNameTxtView.setText(wodTrainingPlanDetailsList.get(position).getLocation());
            workoutViewHolder.locationNameTxtView.setTypeface(robotoCondensedRegular);
        }

        // Shown on each bind because recycled cards may have it hidden; every Glide target below
        // hides it once its final image is ready.
        workoutViewHolder.progressBar.setVisibility(View.VISIBLE);
        if (  wodTrainingPlanDetailsList.get(position).getImage_url() != null && !wodTrainingPlanDetailsList.get(position).getImage_url().isEmpty()) {

            // The URL is escaped with the ALLOWED_URI_CHARS kept as they are, so its structure
            // survives while spaces and similar characters are percent-encoded.
            final Uri imgUri = Uri.parse(Uri.encode(wodTrainingPlanDetailsList.get(position).getImage_url(), ALLOWED_URI_CHARS));
            // First pass: this target's callbacks start a second request, and that request decides
            // the final scale type.
            GlideDrawableImageViewTarget imageViewTarget = new GlideDrawableImageViewTarget(workoutViewHolder.workoutImageView) {
                @Override
                public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> animation) {
                    super.onResourceReady(resource, animation);

                    // Once the first request succeeds, the same URI is loaded again into a fresh
                    // target that switches to CENTER_CROP so the photo fills the card, and only
                    // then hides the progress bar.
                    GlideDrawableImageViewTarget imageViewTargetFinal = new GlideDrawableImageViewTarget(workoutViewHolder.workoutImageView) {
                        @Override
                        public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> animation) {
                            super.onResourceReady(resource, animation);
                            workoutViewHolder.workoutImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            workoutViewHolder.progressBar.setVisibility(View.GONE);
                        }

                    };

                    Glide.with(context).load(imgUri).into(imageViewTargetFinal);

                }

                @Override
                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                    super.onLoadFailed(e, errorDrawable);
                    // On failure the logo is loaded into a fresh target that uses CENTER_INSIDE so
                    // the whole logo fits inside the card, and then hides the progress bar.
                    GlideDrawableImageViewTarget imageViewTargetFinal = new GlideDrawableImageViewTarget(workoutViewHolder.workoutImageView) {
                        @Override
                        public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> animation) {
                            super.onResourceReady(resource, animation);
                            workoutViewHolder.workoutImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                            workoutViewHolder.progressBar.setVisibility(View.GONE);
                        }

                    };

                    Glide.with(context).load(R.drawable.homepage_logo).into(imageViewTargetFinal);

                }
            };

            // The logo serves as both the placeholder during loading and the error drawable;
            // onLoadFailed above still runs and replaces it through its own target.
            Glide.with(context).load(imgUri).error(R.drawable.homepage_logo).placeholder(R.drawable.homepage_logo).into(imageViewTarget);

        } else {
            // Without a URL the logo is shown with CENTER_INSIDE, the same as in the failure case.
            GlideDrawableImageViewTarget imageViewTarget = new GlideDrawableImageViewTarget(workoutViewHolder.workoutImageView) {
                @Override
                public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> animation) {
                    super.onResourceReady(resource, animation);
                    workoutViewHolder.workoutImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    workoutViewHolder.progressBar.setVisibility(View.GONE);
                }
            };
            Glide.with(context).load(R.drawable.homepage_logo).into(imageViewTarget);
        }

        // The listener is replaced on every bind and captures the position of this bind; only
        // short clicks act.
        workoutViewHolder.setClickListener(new WorkoutViewHolder.ClickListener() {
            @Override
            public void onClick(View v, int clickedPosition, boolean isLongClick, Context context) {

                if (!isLongClick) {
                    // The context comes from the holder, which received the RecyclerView's context
                    // at creation.
                    Intent i = new Intent(context, AvailablePlanActivity.class);
                    // The cast requires WODTrainingPlanDetails to implement Serializable,
                    // otherwise it throws ClassCastException; the receiving screen must read it
                    // under the key available_plans.
                    i.putExtra("available_plans",(Serializable)wodTrainingPlanDetailsList.get(position));
                    context.startActivity(i);
                }

            }
        });

    }

    @NonNull
    @Override
    public WorkoutViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {

        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card_layout_plans_available, viewGroup, false);
        // Each new holder refreshes this from the parent, and every later bind uses the latest
        // value.
        cellHeight = viewGroup.getMeasuredHeight();
        return new WorkoutViewHolder(v, viewGroup.getContext());

    }

    /**
     * Caches the card's views and routes both kinds of tap on the whole card to one ClickListener,
     * marking each with the long-click flag.
     */
    static class WorkoutViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        Context context;
        TextView vTitle, vPrice, vDesc;
        protected ImageView workoutImageView;
        protected TextView locationNameTxtView;
        protected ImageView locationImageView;
        ProgressBar progressBar;

        WorkoutViewHolder(View itemView, Context context) {

            super(itemView);
            this.context = context;
            vTitle = itemView.findViewById(R.id.title);
            vPrice = itemView.findViewById(R.id.priceLabel);
            vDesc = itemView.findViewById(R.id.overviewTxtView);
            workoutImageView = itemView.findViewById(R.id.workoutImageView);
            locationNameTxtView = itemView.findViewById(R.id.locationNameTxtView);
            locationImageView = itemView.findViewById(R.id.locationImageView);
            progressBar = itemView.findViewById(R.id.progressBar);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);

        }

        @Override
        public void onClick(View v) {
            // Passes the holder's current layout position and the context given at creation.
            clickListener.onClick(v, getLayoutPosition(), false, context);
        }

        @Override
        public boolean onLongClick(View v) {
            // Returning true consumes the long press, so no ordinary click follows it.
            clickListener.onClick(v, getLayoutPosition(), true, context);
            return true;
        }

        /**
         * Null until setClickListener runs; onBindViewHolder sets it on every bind.
         */
        private ClickListener clickListener;

        void setClickListener(ClickListener clickListener) {
            this.clickListener = clickListener;
        }

        /**
         * One callback shape serves short and long clicks, with isLongClick telling them apart.
         */
        interface ClickListener {
            void onClick(View v, int position, boolean isLongClick, Context context);
        }

    }
}
