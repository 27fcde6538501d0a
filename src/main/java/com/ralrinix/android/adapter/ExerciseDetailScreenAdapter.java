/*
 * Feeds a RecyclerView that shows one workout: an optional video or description row at the top,
 * one card per exercise, label rows for entries typed "widget", and a submit button row at the
 * end. getItemViewType picks a numeric code for each position from the exercise list, the workout
 * object and a shared-preferences flag. onCreateViewHolder inflates one of five holder classes for
 * that code, and onBindViewHolder fills the holder, loads images through Picasso and Glide, and
 * wires taps that open PDFs, YouTube videos or a save screen. Header, video and footer rows
 * replace the list entries at the first, second or last position rather than adding rows to the
 * count. The footer either works with the hosting ExercisesDetailActivity's timer and
 * SaveWorkoutActivity, or, for training plans, posts a plan-completion request and broadcasts on
 * success.
 */
package com.ralrinix.android.adapter;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.ralrinix.android.R;
import com.ralrinix.android.activity.ExercisesDetailActivity;
import com.ralrinix.android.activity.PDFViewerActivity;
import com.ralrinix.android.activity.SaveWorkoutActivity;
import com.ralrinix.android.activity.YouTubeVideoPlayerActivity;
import com.ralrinix.android.activity.tasks.WODPlanCompleteTask;
import com.ralrinix.android.model.Request.WODPlanCompleteRequest;
import com.ralrinix.android.model.Response.WODPostResponse;
import com.ralrinix.android.model.WODExercises;
import com.ralrinix.android.model.WODWorkoutAttributes;
import com.ralrinix.android.model.WODWorkouts;
import com.ralrinix.android.utils.Utils;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubeThumbnailLoader;
import com.google.android.youtube.player.YouTubeThumbnailView;
import com.inthecheesefactory.thecheeselibrary.widget.AdjustableImageView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.springframework.http.HttpStatus;

public class ExerciseDetailScreenAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Name of the private preferences file opened in the constructor. It holds the
     * "isFromTrainingPlans" flag that switches the footer's behaviour and the "purchasedPlanID"
     * sent when a plan workout is completed.
     */
    private static final String PREFS_FILE_MAIN_PLAN_DETAILS = "WODGlobalPrefs";
    /**
     * Text of the progress dialog shown while submitPlanCompletedTask waits for its response.
     */
    private String AUTH_PROGRESS_MSG = "Submitting your workout.";
    /**
     * Body of the error dialog shown by submitPlanCompletedTask for any failure other than an
     * unauthorized status.
     */
    private String failureMessage = "Failed to complete your workout. Please try again later.";
    /**
     * Rows of the list. Its size is the item count, and the constructor writes a running number
     * into each entry typed "exercise".
     */
    private List<WODExercises> exercises;
    private Context context;
    /**
     * Width of the parent, measured each time an exercise holder is created. onBindViewHolder
     * makes each image frame 9/16 of this width high, so the latest created holder sets the height
     * for all later binds.
     */
    private int cellWidth;
    /**
     * When true, the last row is never turned into the submit footer, so a workout opened from
     * history shows no submit button.
     */
    private boolean isFromWorkoutHistory;
    /**
     * Not read by the adapter itself; it is only passed on to SaveWorkoutActivity as an extra when
     * the footer opens that screen.
     */
    private boolean isFromCalendarWorkout;
    /**
     * Workout that owns the exercises. It supplies the scoring type, video URL, description, PDF,
     * status, scoring unit and id used to choose and fill the header, video and footer rows.
     */
    private WODWorkouts wodWorkouts;
    /**
     * Characters that Uri.encode leaves as they are when image URLs are encoded. Separators such
     * as ':', '/', '?', '&' and '=' survive, so a full URL keeps its structure while spaces and
     * other characters are percent-escaped.
     */
    private static final String ALLOWED_URI_CHARS = "@#&=*+-_.,:!?()/~'%";
    /**
     * Preferences read on every getItemViewType and footer bind. A flag change after construction
     * therefore affects rows laid out afterwards.
     */
    private SharedPreferences pref;

    /**
     * Keeps references to the list and workout as given; the list is assigned, not copied, so the
     * numbering written below lands in the caller's objects.
     */
    @SuppressLint("LongLogTag")
    public ExerciseDetailScreenAdapter(List<WODExercises> exercises, WODWorkouts wodWorkouts, Context context,boolean isFromWorkoutHistory,
                                       boolean isFromCalendarWorkout) {
        this.exercises = exercises;
        this.wodWorkouts = wodWorkouts;
        this.context = context;
        this.isFromWorkoutHistory=isFromWorkoutHistory;
        this.isFromCalendarWorkout=isFromCalendarWorkout;
        // Opened once here. Both the row-type choice and the footer branch depend on the
        // "isFromTrainingPlans" value in this file.
        pref = context.getSharedPreferences(PREFS_FILE_MAIN_PLAN_DETAILS, Context.MODE_PRIVATE);


        //sets only "exercise" position indices
        int index = 0;
        // Example: types [null, "exercise", "widget", "Exercise"] receive no index, 1, no index
        // and 2. Entries with no type are skipped without a null dereference, and each new adapter
        // numbers from 1 again.
        for (WODExercises exercise : exercises) {
            if (exercise.getType() != null && exercise.getType().equalsIgnoreCase("exercise")) {
                exercise.setIndex(++index);
            }
        }
    }

    /**
     * One row per list entry. Header, video and footer rows add no extra rows because they take
     * over existing positions.
     */
    @Override
    public int getItemCount() {
        return exercises.size();
    }

    /**
     * Checks run in a fixed order: the last position for the footer, then position 0 for video or
     * header, then position 1 for the header, and finally the entry's own type. The first check
     * that returns decides the row.
     */
    @Override
    public int getItemViewType(int position) {
        // When the list has one entry, position 0 is also the last position, so the footer check
        // runs first and that row never becomes a header or video row.
        if (position == exercises.size() - 1) {
            // Outside training plans, the footer needs the workout not to come from history and
            // its scoring type not to be "No Leaderboard", compared ignoring case. Inside training
            // plans, only the history check applies.
            if (!pref.getBoolean("isFromTrainingPlans", false)) {
                if (!isFromWorkoutHistory) {
                    if (!wodWorkouts.getScoring_type().equalsIgnoreCase("No Leaderboard")) {
                        return 2;
                    }
                }
            } else {
                if (!isFromWorkoutHistory) {
                    return 2;
                }
            }
        }
        // The first row shows the workout video when a video URL is set, or else the description
        // header when a description is set. When neither is set, it falls through to the type
        // check.
        if (position == 0) {
            if (wodWorkouts.getWorkout_video_url() != null && !wodWorkouts.getWorkout_video_url().isEmpty()) {
                return 4;
            } else {
                if (wodWorkouts.getDescription() != null && !wodWorkouts.getDescription().isEmpty()) {
                    return 3;
                }
            }
        }
        // The description can also take the second row, but only when that entry has no type. For
        // example, with a video at position 0 and an untyped entry at position 1, the description
        // shows just below the video.
        if (position == 1 && exercises.get(position).getType() == null) {
            if (wodWorkouts.getDescription() != null && !wodWorkouts.getDescription().isEmpty()) {
                return 3;
            }
        }
        // Types are compared ignoring case. Any type other than "widget", or none, is drawn as an
        // exercise card. The codes are 0 exercise, 1 widget, 2 footer, 3 header and 4 video, and
        // onCreateViewHolder must use the same numbers.
        return "widget".equalsIgnoreCase(exercises.get(position).getType()) ? 1 : 0;
    }

    /**
     * Maps each code from getItemViewType to a layout and holder. Codes 0, 1, 3 and 4 have their
     * own branch, and anything else, which in practice is code 2, gets the footer layout.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        if (viewType == 0) {
            // Recorded here, before any exercise row is bound, so the image frame height computed
            // in onBindViewHolder has a width to scale from.
            cellWidth = viewGroup.getMeasuredWidth();
            View itemView = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.card_layout_exercises_detail_screen, viewGroup, false);
            return new ExerciseViewHolder(itemView, viewGroup.getContext());
        } else if (viewType == 1) {
            View itemView = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.card_layout_exercises_detail_screen_widget, viewGroup, false);
            return new WidgetViewHolder(itemView, viewGroup.getContext());
        } else if (viewType == 4) {
            View itemView = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.card_layout_exercises_detail_screen_video_player, viewGroup, false);
            return new VideoPlayerViewHolder(itemView, viewGroup.getContext());
        }
        if (viewType == 3) {
            View itemView = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.card_layout_exercises_detail_screen_header, viewGroup, false);
            return new HeaderViewHolder(itemView, viewGroup.getContext());
        } else {
            View itemView = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.card_layout_exercises_detail_screen_footer, viewGroup, false);
            return new FooterViewHolder(itemView, viewGroup.getContext());
        }
    }

    /**
     * Cancels and clears any Glide request on an exercise image when its holder is recycled, so a
     * load still running for an earlier row does not land in the reused view.
     */
    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        if (holder instanceof ExerciseViewHolder) {
            ExerciseViewHolder exerciseHolder = (ExerciseViewHolder) holder;
            Glide.clear(exerciseHolder.vWorkoutImageView);
        }
    }

    /**
     * Chooses a branch by holder class rather than by view type. The four typefaces below are read
     * from the app's assets on every bind and shared by the branches. The final position is
     * captured by the listeners created here.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        Typeface robotoCondensedRegular = Typeface.createFromAsset(context.getResources().getAssets(), "RobotoCondensed-Regular.ttf");
        Typeface robotoCondensedBold = Typeface.createFromAsset(context.getResources().getAssets(), "RobotoCondensed-Bold.ttf");
        Typeface robotoCondensedBoldItalic = Typeface.createFromAsset(context.getResources().getAssets(), "RobotoCondensed-BoldItalic.ttf");
        Typeface CoveredByYourGrace = Typeface.createFromAsset(context.getResources().getAssets(), "CoveredByYourGrace.ttf");

        if (holder instanceof ExerciseViewHolder) {
            final ExerciseViewHolder exerciseHolder = (ExerciseViewHolder) holder;
            // Integer division sets the height. For example, a cellWidth of 1080 gives 9720 / 16 =
            // 607 pixels, and each side also gets a 5-pixel margin.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (9 * cellWidth) / 16);
            layoutParams.setMargins(5, 5, 5, 5);
            // The image's frame takes that height.
            ((View) exerciseHolder.vWorkoutImageView.getParent()).setLayoutParams(layoutParams);
            exerciseHolder.vTitle.setText(exercises.get(position).getName());
            exerciseHolder.vTitle.setTypeface(robotoCondensedBold);
            // Each text field is set to "" when its data is missing, so a recycled holder never
            // keeps the previous row's text.
            if ((exercises.get(position).getNotes() != null) && (!exercises.get(position).getNotes().isEmpty())) {
                exerciseHolder.vDesc.setText(exercises.get(position).getNotes());
                exerciseHolder.vDesc.setTypeface(robotoCondensedRegular);
            } else {
                exerciseHolder.vDesc.setText("");
            }
            // Each attribute becomes one line of value, a space, then long name. For example,
            // values "3" and "10" with names "Rounds" and "Reps" give "3 Rounds\n10 Reps". A
            // newline goes before every item after the first.
            if ((exercises.get(position).getWorkout_attributes() != null) && (!exercises.get(position).getWorkout_attributes().isEmpty())) {
                StringBuilder workoutAttributes = new StringBuilder();
                for (WODWorkoutAttributes attribute : exercises.get(position).getWorkout_attributes()) {
                    if (workoutAttributes.length() > 0) {
                        workoutAttributes.append("\n");
                    }
                    workoutAttributes.append(attribute.getValue());
                    workoutAttributes.append(" ").append(attribute.getLong_name());
                }
                exerciseHolder.attributesTxt.setText(workoutAttributes.toString());
                exerciseHolder.attributesTxt.setTypeface(robotoCondensedBold);
            } else {
                exerciseHolder.attributesTxt.setText("");
            }
            if ((exercises.get(position).getEquipment_name() != null) && (!exercises.get(position).getEquipment_name().isEmpty())) {
                StringBuilder workoutEquipments = new StringBuilder();
                for (String equipmentName : exercises.get(position).getEquipment_name()) {
                    if (workoutEquipments.length() > 0) {
                        workoutEquipments.append("\n");
                    }
                    workoutEquipments.append(equipmentName).append("\u00A0");
                }
                exerciseHolder.EquipmentsTxt.setText(workoutEquipments.toString());
                exerciseHolder.EquipmentsTxt.setTypeface(robotoCondensedBoldItalic);
            } else {
                exerciseHolder.EquipmentsTxt.setText("");
            }
            // The spinner is shown before every load, and each load's success or failure callback
            // below hides it again.
            exerciseHolder.progressBarWorkout.setVisibility(View.VISIBLE);
            // Image choice: when a preview URL is set, it is loaded first through Picasso, and the
            // full image follows through Glide once the preview succeeds. With only a full image
            // URL, Glide loads it directly. With neither, the noimage drawable is loaded through
            // Picasso.
            if ((exercises.get(position).getPreview_image_url() != null && !exercises.get(position).getPreview_image_url().isEmpty()) ||
                    (exercises.get(position).getImage_url() != null && !exercises.get(position).getImage_url().isEmpty())) {
                if ((exercises.get(position).getPreview_image_url() != null && !exercises.get(position).getPreview_image_url().isEmpty())) {

                    Uri imgUri = Uri.parse(Uri.encode(exercises.get(position).getPreview_image_url(), ALLOWED_URI_CHARS));
                    Picasso.with(context.getApplicationContext())
                            .load(imgUri)
                            .error(R.drawable.noimage)
                            .placeholder(R.drawable.noimage)
                            .into(exerciseHolder.vWorkoutImageView, new ImageLoadedCallback(exerciseHolder.progressBarWorkout) {
                                // When the preview arrives, it is fitted into the view and the
                                // spinner is hidden. If a full image URL also exists, Glide loads
                                // it with the preview's drawable as placeholder, so the view is
                                // not blanked while the larger image downloads.
                                @Override
                                public void onSuccess() {
                                    if (progressBar != null) {
                                        exerciseHolder.vWorkoutImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                        progressBar.setVisibility(View.GONE);
                                        if ((exercises.get(position).getImage_url() != null) && !exercises.get(position).getImage_url().isEmpty()) {
                                            Uri imgUri = Uri.parse(Uri.encode(exercises.get(position).getImage_url(), ALLOWED_URI_CHARS));
                                            Glide.with(context.getApplicationContext()).
                                                    load(imgUri)
                                                    .placeholder(exerciseHolder.vWorkoutImageView.getDrawable())
                                                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                                    .centerCrop()
                                                    .into(new GlideDrawableImageViewTarget(exerciseHolder.vWorkoutImageView) {
                                                        // Runs when the full image is ready. The spinner was
                                                        // already hidden by the preview's success, so only
                                                        // the image and scale type change here.
                                                        @Override
                                                        public void onResourceReady(GlideDrawable resource,
                                                                                    GlideAnimation<? super GlideDrawable> animation) {
                                                            super.onResourceReady(resource, animation);
                                                            Glide.with(context.getApplicationContext())
                                                                    .load(imgUri)
                                                                    .centerCrop().into(exerciseHolder.vWorkoutImageView);
                                                            exerciseHolder.vWorkoutImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

                                                        }
                                                    });
                                        }
                                    }
                                }

                                // If the preview fails, the error drawable is centered without
                                // being scaled up, and the full image is not attempted.
                                @Override
                                public void onError() {
                                    if (progressBar != null) {
                                        exerciseHolder.vWorkoutImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                                        progressBar.setVisibility(View.GONE);
                                    }
                                }
                            });
                } else {
                    // Only a full image URL exists, so Glide's own target hides the spinner. Both
                    // the placeholder and the error image use the noimage drawable.
                    Uri imgUri = Uri.parse(Uri.encode(exercises.get(position).getImage_url(), ALLOWED_URI_CHARS));
                    Glide.with(context.getApplicationContext()).
                            load(imgUri)
                            .error(R.drawable.noimage)
                            .centerCrop()
                            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                            .placeholder(R.drawable.noimage)
                            .into(new GlideDrawableImageViewTarget(exerciseHolder.vWorkoutImageView) {
                                @Override
                                public void onResourceReady(GlideDrawable resource,
                                                            GlideAnimation<? super GlideDrawable> animation) {
                                    super.onResourceReady(resource, animation);
                                    Glide.with(context.getApplicationContext())
                                            .load(imgUri)
                                            .centerCrop().into(exerciseHolder.vWorkoutImageView);
                                    exerciseHolder.vWorkoutImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                    exerciseHolder.progressBarWorkout.setVisibility(View.GONE);
                                }

                                // The superclass call shows the error drawable. CENTER_INSIDE then
                                // keeps that small drawable from being stretched to the frame.
                                @Override
                                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                    super.onLoadFailed(e, errorDrawable);
                                    exerciseHolder.vWorkoutImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                                    exerciseHolder.progressBarWorkout.setVisibility(View.GONE);
                                }
                            });

                }
            } else {
                // With no URL at all, the noimage drawable still goes through Picasso so that the
                // same callback path hides the spinner. The methods below override
                // ImageLoadedCallback's methods even without the annotation.
                Picasso.with(context.getApplicationContext())
                        .load(R.drawable.noimage)
                        .placeholder(R.drawable.noimage)
                        .into(exerciseHolder.vWorkoutImageView, new ImageLoadedCallback(exerciseHolder.progressBarWorkout) {
                            public void onSuccess() {
                                if (progressBar != null) {
                                    exerciseHolder.vWorkoutImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                                    progressBar.setVisibility(View.GONE);
                                }
                            }

                            public void onError() {
                                if (progressBar != null) {
                                    exerciseHolder.vWorkoutImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                                    progressBar.setVisibility(View.GONE);
                                }
                            }
                        });
            }


            // The PDF icon is shown only when movement_pdf is set. INVISIBLE otherwise keeps the
            // icon's space in the card, unlike the header, which uses GONE.
            if (exercises.get(position).getMovement_pdf() != null && !exercises.get(position).getMovement_pdf().isEmpty()) {
                exerciseHolder.pdfViewImageView.setVisibility(View.VISIBLE);
                exerciseHolder.pdfViewImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The URL is checked at tap time. A valid URL first tries any installed
                        // app for "application/pdf". When none is found, the in-app
                        // PDFViewerActivity receives the URL as its "pdf" extra. An invalid URL
                        // only shows a toast.
                        if (URLUtil.isValidUrl(exercises.get(position).getMovement_pdf())) {
                            try {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                Uri uri = Uri.parse(exercises.get(position).getMovement_pdf());
                                intent.setDataAndType(uri, "application/pdf");
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                context.startActivity(intent);
                            } catch (ActivityNotFoundException a) {

                                Intent pdfViewerIntent = new Intent(context, PDFViewerActivity.class);
                                pdfViewerIntent.putExtra("pdf", exercises.get(position).getMovement_pdf());
                                context.startActivity(pdfViewerIntent);
                            }
                        } else {
                            Toast.makeText(context, "Invalid document format", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            } else {
                exerciseHolder.pdfViewImageView.setVisibility(View.INVISIBLE);
            }

            // Both views are hidden first so a recycled holder does not keep them visible. They
            // are shown only when the video URL yields a YouTube id.
            exerciseHolder.youTubeButtonImageView.setVisibility(View.INVISIBLE);
            exerciseHolder.exerciseImageViewLayout.setVisibility(View.INVISIBLE);
            if (exercises.get(position).getVideo_url() != null) {
                String videoUrl = exercises.get(position).getVideo_url();
                String pattern = "(?<=(v=|v/))([-a-zA-Z0-9_]+)|(?<=youtu\\.be/)([-a-zA-Z0-9_]+)";
                Pattern compiledPattern = Pattern.compile(pattern);
                Matcher matcher = compiledPattern.matcher(videoUrl);
                if (matcher.find()) {
                    exerciseHolder.youTubeButtonImageView.setVisibility(View.VISIBLE);
                    exerciseHolder.exerciseImageViewLayout.setVisibility(View.VISIBLE);
                }
            }
            // The holder's constructor attaches this listener only to the YouTube button, so taps
            // elsewhere on the card do nothing. The position parameter is the holder's layout
            // position at tap time and shadows the bound position. Long presses are ignored.
            exerciseHolder.setClickListener(new ExerciseViewHolder.ClickListener() {
                @Override
                public void onClick(View v, int position, boolean isLongClick, Context context) {

                    if (!isLongClick) {
                        if (exercises.get(position).getVideo_url() != null) {
                            String videoUrl = exercises.get(position).getVideo_url();
                            String pattern = "(?<=(v=|v/))([-a-zA-Z0-9_]+)|(?<=youtu\\.be/)([-a-zA-Z0-9_]+)";
                            Pattern compiledPattern = Pattern.compile(pattern);
                            Matcher matcher = compiledPattern.matcher(videoUrl);
                            // The matched id goes to YouTubeVideoPlayerActivity as "VIDEOID". A
                            // URL with no match opens nothing.
                            if (matcher.find()) {
                                Intent youTubePlayerIntent = new Intent(context, YouTubeVideoPlayerActivity.class);
                                youTubePlayerIntent.putExtra("VIDEOID", matcher.group());
                                context.startActivity(youTubePlayerIntent);
                            }
                        }
                    }
                }
            });

        } else if (holder instanceof WidgetViewHolder) {
            // Widget rows show only the entry's name, in the handwritten asset font. They have no
            // image, PDF or click handling.
            WidgetViewHolder widgetHolder = (WidgetViewHolder) holder;
            widgetHolder.vTitle.setText(exercises.get(position).getName());
            widgetHolder.vTitle.setTypeface(CoveredByYourGrace);
        } else if (holder instanceof HeaderViewHolder) {
            // The header shows the workout description, or "" when there is none. The PDF icon
            // uses GONE when no workout PDF is set, so it takes no space in the header.
            final HeaderViewHolder headerHolder = (HeaderViewHolder) holder;
            if ((wodWorkouts.getDescription() != null) && (!wodWorkouts.getDescription().isEmpty())) {
                headerHolder.overviewTxt.setText(wodWorkouts.getDescription());
            } else {
                headerHolder.overviewTxt.setText("");
            }
            headerHolder.overviewTxt.setTypeface(robotoCondensedBold);

            if (wodWorkouts.getWorkout_pdf() != null && !wodWorkouts.getWorkout_pdf().isEmpty()) {
                headerHolder.pdfViewImageView.setVisibility(View.VISIBLE);
                headerHolder.pdfViewImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Same path as the exercise PDF: an external viewer first, then
                        // PDFViewerActivity if no app handles PDFs, and a toast for an invalid
                        // URL.
                        if (URLUtil.isValidUrl(wodWorkouts.getWorkout_pdf())) {
                            try {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                Uri uri = Uri.parse(wodWorkouts.getWorkout_pdf());
                                intent.setDataAndType(uri, "application/pdf");
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                context.startActivity(intent);
                            } catch (ActivityNotFoundException a) {
                                Intent pdfViewerIntent = new Intent(context, PDFViewerActivity.class);
                                pdfViewerIntent.putExtra("pdf", wodWorkouts.getWorkout_pdf());
                                context.startActivity(pdfViewerIntent);
                            }
                        } else {
                            Toast.makeText(context, "Invalid document format", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            } else {
                headerHolder.pdfViewImageView.setVisibility(View.GONE);
            }
        } else if (holder instanceof VideoPlayerViewHolder) {
            final VideoPlayerViewHolder videoHolder = (VideoPlayerViewHolder) holder;
            // The thumbnail view is initialized on every bind. On success, the loader is pointed
            // at the id taken from the workout video URL. On failure, nothing is done and the
            // thumbnail stays empty.
            videoHolder.youTubeThumbnailView.initialize("YOUR_YOUTUBE_API_KEY", new YouTubeThumbnailView.OnInitializedListener() {
                @Override
                public void onInitializationSuccess(YouTubeThumbnailView youTubeThumbnailView, YouTubeThumbnailLoader youTubeThumbnailLoader) {
                    String videoUrl = wodWorkouts.getWorkout_video_url();
                    String pattern = "(?<=(v=|v/))([-a-zA-Z0-9_]+)|(?<=youtu\\.be/)([-a-zA-Z0-9_]+)";
                    Pattern compiledPattern = Pattern.compile(pattern);
                    Matcher matcher = compiledPattern.matcher(videoUrl);
                    if (matcher.find()) {
                        youTubeThumbnailLoader.setVideo(matcher.group());
                    }
                }

                @Override
                public void onInitializationFailure(YouTubeThumbnailView youTubeThumbnailView, YouTubeInitializationResult youTubeInitializationResult) {

                }
            });
            // The holder listens on its root view, so a tap anywhere on the video row opens the
            // player with the same id extracted above. Long presses are ignored.
            videoHolder.setYouTubeOnClickListener(new VideoPlayerViewHolder.ClickListener() {
                @Override
                public void onClick(View v, int position, boolean isLongClick, Context context) {
                    if (!isLongClick) {
                        String videoUrl = wodWorkouts.getWorkout_video_url();
                        String pattern = "(?<=(v=|v/))([-a-zA-Z0-9_]+)|(?<=youtu\\.be/)([-a-zA-Z0-9_]+)";
                        Pattern compiledPattern = Pattern.compile(pattern);
                        Matcher matcher = compiledPattern.matcher(videoUrl);
                        if (matcher.find()) {
                            Intent youTubePlayerIntent = new Intent(context, YouTubeVideoPlayerActivity.class);
                            youTubePlayerIntent.putExtra("VIDEOID", matcher.group());
                            context.startActivity(youTubePlayerIntent);
                        }
                    }
                }
            });
        } else {
            // The button's enabled state, text and click action depend on the training-plan flag
            // and on whether the workout's status is 1. Every branch sets the same dark green
            // background.
            FooterViewHolder footerHolder = (FooterViewHolder) holder;
            footerHolder.button_submit.setVisibility(View.VISIBLE);
            footerHolder.button_submit.setTypeface(robotoCondensedBold);
            // Regular workouts, as opposed to training-plan workouts, go to SaveWorkoutActivity.
            // Training-plan workouts post a completion request instead.
            if (!pref.getBoolean("isFromTrainingPlans", false)) {
                // A status of 1 shows the button disabled with the completed text and no new click
                // listener. Any other status enables the button.
                if (wodWorkouts.getStatus() != 1) {
                    footerHolder.button_submit.setEnabled(true);
                    // A scoring unit of "None", compared ignoring case, chooses the no-score
                    // label. Any other unit shows the regular submit text.
                    if (wodWorkouts.getScoring_unit().equalsIgnoreCase("None")) {
                        footerHolder.button_submit.setText(context.getResources().getText(R.string.submitButtonNoScoreText));
                    } else {
                        footerHolder.button_submit.setText(context.getResources().getText(R.string.submitButton));
                    }
                    footerHolder.button_submit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // The context is cast to ExercisesDetailActivity, so a click throws
                            // ClassCastException if the adapter was built with any other context.
                            if (((ExercisesDetailActivity) context).isTimerRunning()) {
                                ((ExercisesDetailActivity) context).pauseTimer();

                                // The timer was paused before the dialog opened. Yes stops and
                                // resets the timer and then opens the save screen, and No resumes
                                // the timer. The dialog is neither cancelable nor auto-dismissed,
                                // so each button dismisses it itself and back presses or outside
                                // taps cannot leave the timer paused.
                                new MaterialDialog.Builder(context).title("Confirm")
                                        .content("Are you sure you want to abort the workout timer?")
                                        .positiveText("Yes").positiveColor(Color.parseColor("#2196F3"))
                                        .autoDismiss(false)
                                        .negativeText("No").negativeColor(Color.parseColor("#2196F3"))
                                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                                            @Override
                                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                dialog.dismiss();
                                                ((ExercisesDetailActivity) context).stopTimer();
                                                ((ExercisesDetailActivity) context).resetTimer();
                                                // The same three extras are used in both paths: the
                                                // workout, isFromTimerStop set to false, and the
                                                // calendar flag.
                                                Intent i = new Intent(context, SaveWorkoutActivity.class);
                                                i.putExtra("wodWorkouts", wodWorkouts);
                                                i.putExtra("isFromTimerStop", false);
                                                i.putExtra("isFromCalendarWorkout", isFromCalendarWorkout);
                                                context.startActivity(i);
                                            }
                                        })
                                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                                            @Override
                                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                dialog.dismiss();
                                                ((ExercisesDetailActivity) context).resumeTimer();
                                            }
                                        })
                                        .cancelable(false)
                                        .show();
                            } else {
                                // With no timer running, the save screen opens straight away with
                                // the same extras and no confirmation.
                                Intent i = new Intent(context, SaveWorkoutActivity.class);
                                i.putExtra("wodWorkouts", wodWorkouts);
                                i.putExtra("isFromTimerStop", false);
                                i.putExtra("isFromCalendarWorkout", isFromCalendarWorkout);
                                context.startActivity(i);
                            }
                        }
                    });
                    // The background is set after the listener, and the completed branch below
                    // uses the same color, so the color does not show whether the workout is done.
                    footerHolder.button_submit.setBackgroundColor(ContextCompat.getColor(context, R.color.darkGreenColor));
                } else {
                    // An already completed workout gets a disabled button with the completed text.
                    footerHolder.button_submit.setEnabled(false);
                    footerHolder.button_submit.setText(context.getResources().getText(R.string.submitButtonCompletedText));
                    footerHolder.button_submit.setBackgroundColor(ContextCompat.getColor(context, R.color.darkGreenColor));
                }
            } else {
                // Training-plan workouts always use the no-score label. A click sends the
                // completion request with the workout id parsed as an int, which throws
                // NumberFormatException for a non-numeric id.
                if (wodWorkouts.getStatus() != 1) {
                    footerHolder.button_submit.setEnabled(true);
                    footerHolder.button_submit.setText(context.getResources().getText(R.string.submitButtonNoScoreText));
                    footerHolder.button_submit.setBackgroundColor(ContextCompat.getColor(context, R.color.darkGreenColor));
                    footerHolder.button_submit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            submitPlanCompletedTask(Integer.parseInt(wodWorkouts.getId()));
                        }
                    });
                } else {
                    // A completed plan workout gets the same disabled, completed-text button as a
                    // regular workout.
                    footerHolder.button_submit.setEnabled(false);
                    footerHolder.button_submit.setText(context.getResources().getText(R.string.submitButtonCompletedText));
                    footerHolder.button_submit.setBackgroundColor(ContextCompat.getColor(context, R.color.darkGreenColor));
                }

            }

        }
    }

    /**
     * View holder for workout exercises
     */
    private static class ExerciseViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        /**
         * Views for one exercise card. They are looked up once in the constructor and refilled on
         * every bind.
         */
        TextView vTitle, vDesc, attributesTxt, EquipmentsTxt;
        AdjustableImageView vWorkoutImageView;
        ImageView pdfViewImageView;
        ImageView youTubeButtonImageView;
        ProgressBar progressBarWorkout;
        RelativeLayout exerciseImageViewLayout;
        private ClickListener clickListener;
        Context context;

        /**
         * Finds the card's views by id. Only the YouTube button gets click and long-click
         * listeners, so it is the only view on the card that forwards taps.
         */
        ExerciseViewHolder(View v, Context context) {
            super(v);
            this.context = context;
            vTitle = v.findViewById(R.id.title);
            vDesc = v.findViewById(R.id.desc);
            attributesTxt = v.findViewById(R.id.attributesTxt);
            EquipmentsTxt = v.findViewById(R.id.EquipmentsTxt);
            vWorkoutImageView = v.findViewById(R.id.workoutImageView);
            pdfViewImageView = v.findViewById(R.id.pdfViewImageView);
            youTubeButtonImageView = v.findViewById(R.id.youTubeButtonImageView);
            progressBarWorkout = v.findViewById(R.id.progressBarWorkout);
            exerciseImageViewLayout = v.findViewById(R.id.exerciseImageViewLayout);
            youTubeButtonImageView.setOnClickListener(this);
            youTubeButtonImageView.setOnLongClickListener(this);
        }

        /**
         * Forwards a tap with isLongClick false. The listener must be set before the first tap,
         * which onBindViewHolder does on every bind.
         */
        @Override
        public void onClick(View v) {
            clickListener.onClick(v, getLayoutPosition(), false, context);
        }

        /**
         * Forwards with isLongClick true. Returning true consumes the long press, so no ordinary
         * click follows it.
         */
        @Override
        public boolean onLongClick(View v) {
            clickListener.onClick(v, getLayoutPosition(), true, context);
            return true;
        }

        /**
         * Replaced on every bind, so the listener always belongs to the row currently shown.
         */
        void setClickListener(ClickListener clickListener) {
            this.clickListener = clickListener;
        }

        /**
         * Gives the tapped view, the layout position at tap time, the long-press flag and the
         * holder's context.
         */
        interface ClickListener {
            void onClick(View v, int position, boolean isLongClick, Context context);
        }
    }

    /**
     * View holder for widget element
     */
    private static class WidgetViewHolder extends RecyclerView.ViewHolder {
        /**
         * Title shown for a widget row. The context is kept but not read by the adapter.
         */
        TextView vTitle;
        Context context;

        WidgetViewHolder(View v, Context context) {
            super(v);
            this.context = context;
            vTitle = v.findViewById(R.id.title);
        }

    }

    /**
     * Holds the description text and the workout PDF icon for the header row.
     */
    private static class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView overviewTxt;
        ImageView pdfViewImageView;
        Context context;

        HeaderViewHolder(View v, Context context) {
            super(v);
            this.context = context;
            overviewTxt = v.findViewById(R.id.overviewTxt);
            pdfViewImageView = v.findViewById(R.id.pdfViewImageView);
        }
    }

    /**
     * View holder for the Button for submitting the workouts
     */
    private static class FooterViewHolder extends RecyclerView.ViewHolder {
        /**
         * The one button the footer shows. onBindViewHolder sets its text, enabled state, color
         * and listener.
         */
        protected Button button_submit;
        Context context;

        FooterViewHolder(View v, Context context) {
            super(v);
            this.context = context;
            button_submit = v.findViewById(R.id.button_submit);
        }

    }

    /**
     * View holder for youtube videos
     */
    private static class VideoPlayerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        /**
         * Thumbnail filled once the YouTube thumbnail loader initializes in onBindViewHolder.
         */
        YouTubeThumbnailView youTubeThumbnailView;
        private ClickListener youTubeOnClickListener;
        Context context;

        /**
         * Listeners go on the root view, so the whole row responds to taps, not just the
         * thumbnail.
         */
        VideoPlayerViewHolder(View v, Context context) {
            super(v);
            this.context = context;
            youTubeThumbnailView = v.findViewById(R.id.youtube_view);
            v.setOnClickListener(this);
            v.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Forwards a tap with isLongClick false to the listener set during binding.
            youTubeOnClickListener.onClick(v, getLayoutPosition(), false, context);
        }

        @Override
        public boolean onLongClick(View v) {
            // Forwards a long press with isLongClick true and consumes it.
            youTubeOnClickListener.onClick(v, getLayoutPosition(), true, context);
            return true;
        }

        /**
         * Replaced on every bind of the video row.
         */
        void setYouTubeOnClickListener(ClickListener clickListener) {
            this.youTubeOnClickListener = clickListener;
        }

        interface ClickListener {
            void onClick(View v, int position, boolean isLongClick, Context context);
        }
    }

    /**
     * Submit a plan complete
     *
     * @param workoutId id of the completed workout
     */
    @SuppressLint("StaticFieldLeak")
    private void submitPlanCompletedTask(final int workoutId) {
        // The request id is the stored "purchasedPlanID", or "" when none is stored, paired with
        // the workout id passed in.
        WODPlanCompleteRequest wodPlanCompleteRequest = new WODPlanCompleteRequest();
        wodPlanCompleteRequest.setId(pref.getString("purchasedPlanID", ""));
        wodPlanCompleteRequest.setWorkout_id(workoutId);
        // The task receives the preferences. Its overridden hooks show a progress dialog before
        // the request and handle the response afterwards.
        new WODPlanCompleteTask(pref) {
            // Replaced in onPreExecute by the dialog that is actually shown. Every dismiss call in
            // onPostExecute then acts on that shown dialog.
            ProgressDialog dialog = new ProgressDialog(context);

            @Override
            protected void onPreExecute() {
                dialog = ProgressDialog.show(context, "", AUTH_PROGRESS_MSG, true);
            }

            @Override
            protected void onPostExecute(WODPostResponse response) {
                try {
                    // Success requires a non-null response whose header code is "200". The stored
                    // plan id is then removed so it is not sent again, a toast confirms the
                    // submission, and an "ACTION_PLAN_COMPLETED" broadcast tells receivers the
                    // plan step is done.
                    if (response != null && "200".equalsIgnoreCase(response.getHeader().getCode())) {
                        dialog.dismiss();

                        SharedPreferences.Editor editor = pref.edit();
                        editor.remove("purchasedPlanID");
                        editor.apply();
                        Toast.makeText(context, "Workout submitted successfully", Toast.LENGTH_LONG).show();
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction("ACTION_PLAN_COMPLETED");
                        context.sendBroadcast(broadcastIntent);
                    } else {
                        // For failures, an unauthorized status reported by the task goes to
                        // Utils.handleFailure with the preferences. Any other status shows the
                        // error dialog with failureMessage.
                        if(getHttpStatus() == HttpStatus.UNAUTHORIZED) {
                            dialog.dismiss();
                            Utils.handleFailure(context, pref);
                        }
                        else{
                            dialog.dismiss();
                            Utils.error("Error", failureMessage, context);
                        }
                    }
                } catch (Exception ex) {
                    // Any exception thrown while handling the response, such as a response with a
                    // null header, still dismisses the dialog and takes the same
                    // unauthorized-or-error split.
                    dialog.dismiss();
                    if(getHttpStatus() == HttpStatus.UNAUTHORIZED) {
                        Utils.handleFailure(context, pref);
                    }
                    else{
                        Utils.error("Error", failureMessage, context);
                    }
                }
            }
        }.execute(wodPlanCompleteRequest);
    }

    /**
     * Callback for image loading
     */
    private class ImageLoadedCallback implements Callback {
        /**
         * The progress bar handed in by the bind code. The anonymous subclasses there hide it from
         * their own onSuccess and onError overrides, while these base methods do nothing.
         */
        ProgressBar progressBar;

        /**
         * Stores the given bar, and the subclasses' overrides check it for null before hiding it.
         */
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
