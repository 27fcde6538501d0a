/*
 * Renders leaderboard workouts in a spinner, with one row builder used for both the closed view
 * and the drop-down list. Each row shows the workout name and a challenge or plain workout icon.
 * It also shows the group name with a group icon, or, when the group name is null or empty, the
 * location name with a location icon. Each row is given at least the screen width. The constructor
 * keeps the Activity so the builder can reach its layout inflater and window manager.
 */
package com.ralrinix.android.adapter;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrinix.android.R;
import com.ralrinix.android.model.WODLeaderboardWorkouts;

import java.util.List;

public class LeaderboardCustomSpinnerAdapter extends ArrayAdapter<WODLeaderboardWorkouts> {

    /**
     * An Activity rather than a plain Context is needed for getLayoutInflater and
     * getWindowManager.
     */
    private Activity context;
    /**
     * The same list handed to ArrayAdapter; rows read from it by position.
     */
    private List<WODLeaderboardWorkouts> data;

    public LeaderboardCustomSpinnerAdapter(@NonNull Activity context, int resource, @NonNull List<WODLeaderboardWorkouts> objects) {
        super(context, resource, objects);

        this.context = context;
        this.data = objects;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    // Builds the row view for the given position
    private View getCustomView(int position, View convertView, ViewGroup parent) {
        // The font is created from assets each time a row is built.
        final Typeface mTypefaceRegular = Typeface.createFromAsset(context.getResources().getAssets(), "RobotoCondensed-Regular.ttf");

        // A new row is inflated on every call from the custom row layout, instead of reusing
        // convertView.
        View row = context.getLayoutInflater().inflate(R.layout.custom_leaderboard_spinner_row, parent, false);
        TextView location_name = row.findViewById(R.id.location_name);
        TextView workout_name = row.findViewById(R.id.workout_name);
        ImageView challengeImageView = row.findViewById(R.id.challengeImageView);
        ImageView locationImageView = row.findViewById(R.id.locationImageView);

        WODLeaderboardWorkouts workouts = data.get(position);
        location_name.setTypeface(mTypefaceRegular);
        workout_name.setTypeface(mTypefaceRegular);
        workout_name.setText(workouts.getWorkout_name());

        // The group name wins when present; a workout with an empty group name and a location name
        // set shows the location icon and the location name.
        if(workouts.getGroup_name() != null && !workouts.getGroup_name().isEmpty()) {
            locationImageView.setImageResource(R.drawable.group);
            location_name.setText(workouts.getGroup_name());
        } else {
            locationImageView.setImageResource(R.drawable.location);
            location_name.setText(workouts.getLocation_name());
        }

        if(workouts.is_challenge()) {
            challengeImageView.setImageResource(R.drawable.challenge);
        } else {
            challengeImageView.setImageResource(R.drawable.workout_icon);
        }

        // Display.getSize fills the point with the screen size in pixels, and its x value becomes
        // the row's minimum width.
        Display display = context.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        // Stretch the row to the screen width
        row.setMinimumWidth(size.x);

        return row;
    }
}
