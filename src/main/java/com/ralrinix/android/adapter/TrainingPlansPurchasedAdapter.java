/*
 * Binds a list of purchased training plans to card rows in a RecyclerView. Each row shows the
 * plan's name, its description, either its groups or its location, a remote image loaded through
 * Glide, and a play overlay that appears only when the video URL holds a YouTube-style id.
 * onCreateViewHolder inflates the card and records the parent's measured height, and
 * onBindViewHolder uses that height to size each row to about a third of the parent. Tapping the
 * card opens PurchasedPlanActivity with the plan attached. Tapping the play overlay opens
 * YouTubeVideoPlayerActivity with the extracted id.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.ralrinix.android.R;
import com.ralrinix.android.activity.PurchasedPlanActivity;
import com.ralrinix.android.activity.YouTubeVideoPlayerActivity;
import com.ralrinix.android.model.WODTrainingPlanDetails;

import java.io.Serializable;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TrainingPlansPurchasedAdapter extends RecyclerView.Adapter<TrainingPlansPurchasedAdapter.WorkoutViewHolder> {
    private static final String PREFS_FILE = "WODGlobalPrefs";
    private SharedPreferences pref;
    private Context context;
    /**
     * Parent height in pixels, written in onCreateViewHolder and read in onBindViewHolder; it is 0
     * until the first holder has been created.
     */
    private int cellHeight;
    private List<WODTrainingPlanDetails> wodTrainingPlanDetailsList;

    public TrainingPlansPurchasedAdapter(List<WODTrainingPlanDetails> wodTrainingPlanDetailsList, Context context) {
        this.wodTrainingPlanDetailsList = wodTrainingPlanDetailsList;
        this.context = context;

        pref = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
    }

    @Override
    public int getItemCount() {
        // Row count follows the list reference held by the adapter, so changes to that list show
        // only once RecyclerView is notified.
        return wodTrainingPlanDetailsList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull final WorkoutViewHolder workoutViewHolder, @SuppressLint("RecyclerView") final int index) {

        // Both fonts are loaded from assets again on every bind.
        Typeface tfCondensedRegular = Typeface.createFromAsset(context.getResources().getAssets(), "RobotoCondensed-Regular.ttf");
        Typeface tfCondensedBold = Typeface.createFromAsset(context.getResources().getAssets(), "RobotoCondensed-Bold.ttf");

        // Row height is a third of the parent minus 10 px to leave room for the 5 px top and
        // bottom margins; for a 1200 px parent each row is 390 px, and 390 + 10 = 400 = 1200 / 3.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, cellHeight / 3 - 10);
        layoutParams.setMargins(5, 5, 5, 5);
        workoutViewHolder.itemView.setLayoutParams(layoutParams);

        workoutViewHolder.vTitle.setText(wodTrainingPlanDetailsList.get(index).getName());

        // An empty description clears the text and leaves the view's current typeface unchanged,
        // so a recycled view keeps whatever font it had before.
        if (wodTrainingPlanDetailsList.get(index).getDescription().isEmpty()) {
            workoutViewHolder.vDesc.setText("");
        } else {
            workoutViewHolder.vDesc.setText(wodTrainingPlanDetailsList.get(index).getDescription());
            workoutViewHolder.vDesc.setTypeface(tfCondensedRegular);
        }

        workoutViewHolder.vTitle.setTypeface(tfCondensedBold);

        //set location and group
        if (wodTrainingPlanDetailsList.get(index).getGroups() != null && !wodTrainingPlanDetailsList.get(index).getGroups().isEmpty()) {
            // Groups win over location: a non-null, non-empty groups string shows the group icon,
            // and anything else falls back to the location icon and text.
            workoutViewHolder.locationImageView.setImageResource(R.drawable.group);
            workoutViewHolder.locationNameTxtView.setText(wodTrainingPlanDetailsList.get(index).getGroups());
            workoutViewHolder.locationNameTxtView.setTypeface(tfCondensedRegular);
        } else {
            workoutViewHolder.locationImageView.setImageResource(R.drawable.location);
            workoutViewHolder.locationNameTxtView.setText(wodTrainingPlanDetailsList.get(index).getLocation());
            workoutViewHolder.locationNameTxtView.setTypeface(tfCondensedRegular);
        }

        // The spinner is shown at the start of each bind and hidden only by the Glide callbacks
        // below, once an image or the logo is ready.
        workoutViewHolder.progressBar.setVisibility(View.VISIBLE);

        if (wodTrainingPlanDetailsList.get(index).getImage_url() != null && !wodTrainingPlanDetailsList.get(index).getImage_url().isEmpty()) {

            // Characters outside the unreserved set and ALLOWED_URI_CHARS are percent-encoded, so
            // a space becomes %20. Because '%' is allowed, sequences that are already encoded pass
            // through unchanged.
            final Uri imgUri = Uri.parse(Uri.encode(wodTrainingPlanDetailsList.get(index).getImage_url(),
                    ALLOWED_URI_CHARS));

            // The first request shows the logo as placeholder and as error image; its callbacks
            // then decide the final scale type and hide the spinner.
            Glide.with(context).load(imgUri).error(R.drawable.homepage_logo).placeholder(R.drawable.homepage_logo).into(new GlideDrawableImageViewTarget(workoutViewHolder.workoutImageView) {
                @Override
                public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> animation) {
                    super.onResourceReady(resource, animation);
                    // On success the same URI is loaded a second time into a new target, whose
                    // callback sets CENTER_CROP and hides the spinner.
                    Glide.with(context)
                            .load(imgUri)
                            .into(new GlideDrawableImageViewTarget(workoutViewHolder.workoutImageView) {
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
                    // On failure the logo is loaded into a new target with CENTER_INSIDE, so the
                    // whole logo fits the view instead of being cropped.
                    Glide.with(context)
                            .load(R.drawable.homepage_logo)
                            .into(new GlideDrawableImageViewTarget(workoutViewHolder.workoutImageView) {
                                @Override
                                public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> animation) {
                                    super.onResourceReady(resource, animation);
                                    workoutViewHolder.workoutImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                                    workoutViewHolder.progressBar.setVisibility(View.GONE);
                                }
                            });
                }
            });
        } else {
            // With no image URL the logo is shown directly, with the same CENTER_INSIDE scaling as
            // the failure path.
            Glide.with(context).load(R.drawable.homepage_logo).into(new GlideDrawableImageViewTarget(workoutViewHolder.workoutImageView) {
                @Override
                public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> animation) {
                    super.onResourceReady(resource, animation);
                    workoutViewHolder.workoutImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    workoutViewHolder.progressBar.setVisibility(View.GONE);
                }
            });
        }

        // A new listener is set on each bind, so the holder always reports to the plan it was
        // bound to last; long clicks are ignored.
        workoutViewHolder.setClickListener(new WorkoutViewHolder.ClickListener() {
            @Override
            public void onClick(View v, int position, boolean isLongClick, Context context) {
                if (!isLongClick) {
                    Intent intent = new Intent(context, PurchasedPlanActivity.class);
                    // The plan is taken from the index captured at bind time, not from the
                    // position the holder reports.
                    intent.putExtra("purchased_plans", (Serializable) wodTrainingPlanDetailsList.get(index));
                    context.startActivity(intent);
                }
            }
        });

        //check for video URL
        workoutViewHolder.playButtonLayout.setVisibility(View.INVISIBLE);
        workoutViewHolder.exerciseImageViewLayout.setVisibility(View.INVISIBLE);

        // Both layouts are made invisible on every bind so a recycled holder does not keep them
        // from an earlier item. They become visible only when the URL yields an id.
        if(wodTrainingPlanDetailsList.get(index).getVideo_url() != null) {

            //check for youtube video URL
            String videoUrl = wodTrainingPlanDetailsList.get(index).getVideo_url();
            // The first alternative matches the run of letters, digits, '-' and '_' after "v=" or
            // "v/", and the second the run after "youtu.be/". For a URL ending
            // "watch?v=ab_C-9&t=5", the match is "ab_C-9" and it stops at '&'.
            String pattern = "(?<=(v=|v/))([-a-zA-Z0-9_]+)|(?<=youtu\\.be/)([-a-zA-Z0-9_]+)";
            Pattern compiledPattern = Pattern.compile(pattern);
            Matcher matcher = compiledPattern.matcher(videoUrl);
            if(matcher.find()) {
                workoutViewHolder.playButtonLayout.setVisibility(View.VISIBLE);
                workoutViewHolder.exerciseImageViewLayout.setVisibility(View.VISIBLE);
            }
        }

        // This replaces the holder's own listener set in its constructor, so a tap on play starts
        // the video player and does not open the plan.
        workoutViewHolder.playButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(wodTrainingPlanDetailsList.get(index).getVideo_url() != null) {

                    //check for youtube video URL
                    String videoUrl = wodTrainingPlanDetailsList.get(index).getVideo_url();
                    String pattern = "(?<=(v=|v/))([-a-zA-Z0-9_]+)|(?<=youtu\\.be/)([-a-zA-Z0-9_]+)";
                    Pattern compiledPattern = Pattern.compile(pattern);
                    Matcher matcher = compiledPattern.matcher(videoUrl);
                    if(matcher.find()) {
                        Intent youTubePlayerIntent = new Intent(context, YouTubeVideoPlayerActivity.class);
                        // matcher.group() is the whole match, which is the id alone because the
                        // prefixes sit inside lookbehinds.
                        youTubePlayerIntent.putExtra("VIDEOID", matcher.group());
                        context.startActivity(youTubePlayerIntent);

                    }
                }
            }
        });


    }


    @NonNull
    @Override
    public WorkoutViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card_layout_plans_purchased, viewGroup, false);
        // Measured height of the RecyclerView at the time the holder is created; later binds use
        // the latest value.
        cellHeight = viewGroup.getMeasuredHeight();
        return new WorkoutViewHolder(v, viewGroup.getContext());
    }

    /**
     * Holds the card's views and forwards both taps and long presses to one ClickListener, with a
     * flag telling them apart.
     */
    static class WorkoutViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        TextView vTitle;
        TextView vDesc;
        protected ImageView workoutImageView;
        Context context;
        protected TextView locationNameTxtView;
        protected ImageView locationImageView;
        ProgressBar progressBar;

        RelativeLayout playButtonLayout;
        RelativeLayout exerciseImageViewLayout;

        private ClickListener clickListener;

        WorkoutViewHolder(View v, Context context) {
            super(v);
            this.context = context;
            vTitle = v.findViewById(R.id.title);
            vDesc = v.findViewById(R.id.overviewTxtView);
            workoutImageView = v.findViewById(R.id.workoutImageView);
            locationNameTxtView = v.findViewById(R.id.locationNameTxtView);
            locationImageView = v.findViewById(R.id.locationImageView);
            progressBar = v.findViewById(R.id.progressBar);

            playButtonLayout = v.findViewById(R.id.playButtonLayout);
            exerciseImageViewLayout = v.findViewById(R.id.exerciseImageViewLayout);

            // The whole card and the play layout both route to this holder; the adapter later
            // replaces the play layout's click listener with its own.
            v.setOnClickListener(this);
            v.setOnLongClickListener(this);

            playButtonLayout.setOnClickListener(this);
            playButtonLayout.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getLayoutPosition is the position in the latest layout pass, and it may differ from
            // the adapter index while updates are pending.
            clickListener.onClick(v, getLayoutPosition(), false, context);
        }

        @Override
        public boolean onLongClick(View v) {
            clickListener.onClick(v, getLayoutPosition(), true, context);
            // Returning true consumes the long press, so no normal click follows it.
            return true;
        }

        void setClickListener(ClickListener clickListener) {
            this.clickListener = clickListener;
        }

        interface ClickListener {
            void onClick(View v, int position, boolean isLongClick, Context context);
        }

    }


    /**
     * Extra characters that Uri.encode leaves as they are, on top of its own unreserved set.
     */
    private static final String ALLOWED_URI_CHARS = "@#&=*+-_.,:!?()/~'%";
}
