/*
 * Builds the home screen from six category tiles. It then fills them through two background
 * requests that run one after the other. getTodaysWorkoutCounts runs when the view is created,
 * when an ACTION_LEADERBOARD broadcast arrives, and from the retry button. When it gets a 200
 * reply, it stores the first result's location and calls getTodaysWorkoutList for that location.
 * The second request sets wodCategories, the six tile titles and the six workout lists that the
 * tile click handlers later put into intents for the detail activities. Both requests show a
 * progress dialog while they run. Each failure either hands off to Utils.handleFailure on a 401
 * status or shows the retry layout in place of the content.
 */
package com.ralrinix.android.fragments;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.ralrinix.android.R;
import com.ralrinix.android.activity.TodayChallengesActivity;
import com.ralrinix.android.activity.TodayWorkoutsActivity;
import com.ralrinix.android.activity.tasks.WODTodaysWorkoutCountsTask;
import com.ralrinix.android.activity.tasks.WODTodaysWorkoutTask;
import com.ralrinix.android.model.Response.WODTodayWorkoutResponse;
import com.ralrinix.android.model.Response.WODTodaysWorkoutCountsResponse;
import com.ralrinix.android.model.WODCategories;
import com.ralrinix.android.model.WODTodaysWorkoutCounts;
import com.ralrinix.android.model.WODWorkoutCounts;
import com.ralrinix.android.model.WODWorkouts;
import com.ralrinix.android.utils.ConnectionUtils;
import com.ralrinix.android.utils.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.springframework.http.HttpStatus;

/**
 * Fragment class for home page
 * It has 5 categories
 */
public class FragmentHomePage extends Fragment {
    /**
     * Bundle key that newInstance stores its text under; this class never reads the argument back.
     */
    private static final String TEXT_FRAGMENT = "TEXT_FRAGMENT";
    /**
     * Only five background views exist; category 5 has a title and a click target but no
     * background image here.
     */
    public ImageView category1BGImageView,category2BGImageView,category3BGImageView,category4BGImageView,category6BGImageView;
    /**
     * The index order does not follow the tile numbers: index 0 is loaded into category 2, index 1
     * into category 1, and indexes 2, 3 and 4 into categories 3, 4 and 6.
     */
    public int drawableId[]={R.drawable.homepage_bg_image_1,R.drawable.homepage_bg_image_2,R.drawable.homepage_bg_image_3,R.drawable.homepage_bg_image_4,R.drawable.homepage_bg_image_5};
    private TextView category1TitleTextView, category2TitleTextView, category3TitleTextView, category4TitleTextView,category5TitleTextView,category6TitleTextView;
    /**
     * Each list starts empty in onCreateView. After each successful workout-list response, it is
     * replaced by the list returned for its category.
     */
    private List<WODWorkouts> wodCategory1List, wodCategory2List, wodCategory3List, wodCategory4List, wodCategory5List, wodCategory6List;
    /**
     * Stays null until getTodaysWorkoutList first succeeds, yet every tile click handler
     * dereferences it to read the title alias.
     */
    WODCategories wodCategories;
    /**
     * Name of the private preferences file that holds the location keys and the
     * isFromTrainingPlans and isLeaderBoardRedirection flags written by this class.
     */
    private static final String PREFS_FILE = "WODGlobalPrefs";
    ScrollView workoutBaseLayout;

    /**
     * Shown only when a request fails with a status other than 401; the retry button inside it
     * restarts loading.
     */
    LinearLayout retryLayout;
    private String AUTH_PROGRESS_MSG = "Retrieving today's workouts.";
    /**
     * Kept in a field so onDestroyView can unregister the same instance that onCreateView
     * registered.
     */
    private BroadcastReceiver leaderboardMessageReceiver;
    /**
     * Null until the counts request returns results. The retry button checks it to decide whether
     * to restart from the counts request or only repeat the workout-list request.
     */
    private List<WODTodaysWorkoutCounts> wodTodaysWorkoutCountsList;
    SharedPreferences pref;
    /**
     * Set in onAttach and used in onCreateView for preferences, fonts and receiver registration,
     * so onAttach must run first.
     */
    private FragmentActivity myContext;

    /**
     * Factory method to create a new instance of the fragment
     *
     * @param text
     */
    public FragmentHomePage newInstance(String text) {
        // An instance method that builds and returns a separate fragment, so it must be called on
        // an existing instance; the receiver itself is left unchanged.
        FragmentHomePage mFragment = new FragmentHomePage();
        Bundle mBundle = new Bundle();
        mBundle.putString(TEXT_FRAGMENT, text);

        mFragment.setArguments(mBundle);
        return mFragment;
    }

    @Override
    public void onAttach(Context context) {
        // The host must be a FragmentActivity, or this cast throws ClassCastException when the
        // fragment is attached.
        myContext = (FragmentActivity) context;
        super.onAttach(context);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Preferences are loaded before any listener or request is set up, because all of them
        // read or write pref.
        pref = myContext.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);

        View rootView = inflater.inflate(R.layout.fragment_home_page, container, false);

        // Both fonts are built from assets again each time the view is created; the bold face is
        // used for titles and the retry button, the regular face for the retry label.
        Typeface tfCondensedRoboto = Typeface.createFromAsset(myContext.getResources().getAssets(), "RobotoCondensed-Bold.ttf");
        Typeface tfCondensedRobotoRegular = Typeface.createFromAsset(myContext.getResources().getAssets(), "RobotoCondensed-Regular.ttf");

        IntentFilter intentFilterLeaderBoard = new IntentFilter();
        intentFilterLeaderBoard.addAction("ACTION_LEADERBOARD");
        // On each ACTION_LEADERBOARD broadcast, sets the redirection flag that onResume consumes,
        // and reloads all of today's data whether or not the flag was set.
        leaderboardMessageReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // The flag is written only when the isLeaderBoardAvailable string resource equals
                // "true", ignoring case; "TRUE" also counts.
                if (getResources().getString(R.string.isLeaderBoardAvailable).equalsIgnoreCase("true")) {
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putBoolean("isLeaderBoardRedirection", true);
                    editor.apply();
                }
                getTodaysWorkoutCounts();
            }
        };
        // The receiver is registered on the activity, not the fragment. onDestroyView
        // unregisters it through the same field, so that field must still hold this instance.
        myContext.registerReceiver(leaderboardMessageReceiver, intentFilterLeaderBoard);

        // The category 5 tile is not kept in a variable; its click handler is attached directly
        // further down.
        ConstraintLayout category1Layout = (ConstraintLayout) rootView.findViewById(R.id.category1Layout);
        ConstraintLayout category2Layout = (ConstraintLayout) rootView.findViewById(R.id.category2Layout);
        ConstraintLayout category3Layout = (ConstraintLayout) rootView.findViewById(R.id.category3Layout);
        ConstraintLayout category4Layout = (ConstraintLayout) rootView.findViewById(R.id.category4Layout);
        ConstraintLayout category6Layout = (ConstraintLayout) rootView.findViewById(R.id.category6Layout);

        category1BGImageView = (ImageView) rootView.findViewById(R.id.category1BGImageView);
        category2BGImageView = (ImageView) rootView.findViewById(R.id.category2BGImageView);
        category3BGImageView = (ImageView) rootView.findViewById(R.id.category3BGImageView);
        category4BGImageView = (ImageView) rootView.findViewById(R.id.category4BGImageView);
        category6BGImageView = (ImageView) rootView.findViewById(R.id.category6BGImageView);

        category1TitleTextView = (TextView) rootView.findViewById(R.id.category1TitleTextView);
        category2TitleTextView = (TextView) rootView.findViewById(R.id.category2TitleTextView);
        category3TitleTextView = (TextView) rootView.findViewById(R.id.category3TitleTextView);
        category4TitleTextView = (TextView) rootView.findViewById(R.id.category4TitleTextView);
        category5TitleTextView = (TextView) rootView.findViewById(R.id.category5TitleTextView);
        category6TitleTextView = (TextView) rootView.findViewById(R.id.category6TitleTextView);

        category1TitleTextView.setTypeface(tfCondensedRoboto);
        category2TitleTextView.setTypeface(tfCondensedRoboto);
        category3TitleTextView.setTypeface(tfCondensedRoboto);
        category4TitleTextView.setTypeface(tfCondensedRoboto);
        category5TitleTextView.setTypeface(tfCondensedRoboto);
        category6TitleTextView.setTypeface(tfCondensedRoboto);

        TextView retryLabelTxt = (TextView) rootView.findViewById(R.id.retryLabelTxt);
        retryLabelTxt.setTypeface(tfCondensedRobotoRegular);

        Button retryButton = (Button) rootView.findViewById(R.id.retryButton);
        retryButton.setTypeface(tfCondensedRoboto);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no counts yet, the whole chain starts over. Otherwise only the second
                // request is repeated, for the first location in the cached counts.
                if (wodTodaysWorkoutCountsList == null || wodTodaysWorkoutCountsList.size() <= 0)
                    getTodaysWorkoutCounts();
                else {
                    getTodaysWorkoutList(String.valueOf(wodTodaysWorkoutCountsList.get(0).getLocation_id()), String.valueOf(wodTodaysWorkoutCountsList.get(0).getLocation_name()));
                }
            }
        });
        // Empty lists rather than null, so the clear checks in the counts request and the
        // Serializable extras always have a list object before the first load.
        wodCategory1List = new ArrayList<>(0);
        wodCategory2List = new ArrayList<>(0);
        wodCategory3List = new ArrayList<>(0);
        wodCategory4List = new ArrayList<>(0);
        wodCategory5List = new ArrayList<>(0);
        wodCategory6List = new ArrayList<>(0);

        retryLayout = (LinearLayout) rootView.findViewById(R.id.retryLayout);
        // Hidden at start; only a failed request makes it visible.
        retryLayout.setVisibility(View.GONE);

        workoutBaseLayout = (ScrollView) rootView.findViewById(R.id.workoutBaseLayout);

        // Each background bypasses both Glide's disk cache and its memory cache, so the drawable
        // is decoded again on every view creation; the override just passes through to the default
        // handling.
        Glide.with(getActivity()).load(drawableId[0]).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(new GlideDrawableImageViewTarget(category2BGImageView) {
            @Override
            public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> animation) {
                super.onResourceReady(resource, animation);
            }
        });

        // Drawable index 1 goes to the category 1 tile, the reverse of the index 0 load above.
        Glide.with(getActivity()).load(drawableId[1]).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(new GlideDrawableImageViewTarget(category1BGImageView) {
            @Override
            public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> animation) {
                super.onResourceReady(resource, animation);
            }
        });

        Glide.with(getActivity()).load(drawableId[2]).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(new GlideDrawableImageViewTarget(category3BGImageView) {
            @Override
            public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> animation) {
                super.onResourceReady(resource, animation);
            }
        });

        Glide.with(getActivity()).load(drawableId[3]).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(new GlideDrawableImageViewTarget(category4BGImageView) {
            @Override
            public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> animation) {
                super.onResourceReady(resource, animation);
            }
        });

        Glide.with(getActivity()).load(drawableId[4]).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(new GlideDrawableImageViewTarget(category6BGImageView) {
            @Override
            public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> animation) {
                super.onResourceReady(resource, animation);
            }
        });


        // set on click listener for category1Layout button
        category1Layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each tile writes isFromTrainingPlans as false before launching, so the flag is
                // false whenever a detail screen is opened from this page.
                SharedPreferences.Editor editor = pref.edit();
                editor.putBoolean("isFromTrainingPlans", false);
                editor.apply();
                Intent todayWorkoutsActivityIntent = new Intent(getActivity(), TodayWorkoutsActivity.class);
                // The cast succeeds for the initial ArrayList. After a load, the list is whatever
                // getWorkouts returned, and it must also be Serializable for this cast to pass.
                todayWorkoutsActivityIntent.putExtra("wodWorkoutLists", (Serializable) wodCategory1List);
                todayWorkoutsActivityIntent.putExtra("workoutTitle", wodCategories.get_1().getAlias());
                // Categories are numbered 1, 2, 3, 4 and 6, matching the get_n() accessors, so the
                // the fifth category passes 6, not 5.
                todayWorkoutsActivityIntent.putExtra("category", 1);
                // Categories 1 to 4 and 6 all open TodayWorkoutsActivity with the same three
                // extras; only the list, the alias and the number differ.
                FragmentHomePage.this.startActivity(todayWorkoutsActivityIntent);
            }
        });

        // set on click listener for category2Layout button
        category2Layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SharedPreferences.Editor editor = pref.edit();
                editor.putBoolean("isFromTrainingPlans", false);
                editor.apply();
                Intent todayWorkoutsActivityIntent = new Intent(getActivity(), TodayWorkoutsActivity.class);
                todayWorkoutsActivityIntent.putExtra("wodWorkoutLists", (Serializable) wodCategory2List);
                todayWorkoutsActivityIntent.putExtra("workoutTitle", wodCategories.get_2().getAlias());
                todayWorkoutsActivityIntent.putExtra("category", 2);
                FragmentHomePage.this.startActivity(todayWorkoutsActivityIntent);
            }
        });

        // set on click listener for category3Layout button
        category3Layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SharedPreferences.Editor editor = pref.edit();
                editor.putBoolean("isFromTrainingPlans", false);
                editor.apply();
                Intent todayWorkoutsActivityIntent = new Intent(getActivity(), TodayWorkoutsActivity.class);
                todayWorkoutsActivityIntent.putExtra("wodWorkoutLists", (Serializable) wodCategory3List);
                todayWorkoutsActivityIntent.putExtra("workoutTitle", wodCategories.get_3().getAlias());
                todayWorkoutsActivityIntent.putExtra("category", 3);
                FragmentHomePage.this.startActivity(todayWorkoutsActivityIntent);
            }
        });

        // set on click listener for category4Layout button
        category4Layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SharedPreferences.Editor editor = pref.edit();
                editor.putBoolean("isFromTrainingPlans", false);
                editor.apply();
                Intent todayWorkoutsActivityIntent = new Intent(getActivity(), TodayWorkoutsActivity.class);
                todayWorkoutsActivityIntent.putExtra("wodWorkoutLists", (Serializable) wodCategory4List);
                todayWorkoutsActivityIntent.putExtra("workoutTitle", wodCategories.get_4().getAlias());
                todayWorkoutsActivityIntent.putExtra("category", 4);
                FragmentHomePage.this.startActivity(todayWorkoutsActivityIntent);
            }
        });

        // set on click listener for category6Layout button
        category6Layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SharedPreferences.Editor editor = pref.edit();
                editor.putBoolean("isFromTrainingPlans", false);
                editor.apply();
                Intent todayWorkoutsActivityIntent = new Intent(getActivity(), TodayWorkoutsActivity.class);
                todayWorkoutsActivityIntent.putExtra("wodWorkoutLists", (Serializable) wodCategory6List);
                todayWorkoutsActivityIntent.putExtra("workoutTitle", wodCategories.get_6().getAlias());
                todayWorkoutsActivityIntent.putExtra("category", 6);
                FragmentHomePage.this.startActivity(todayWorkoutsActivityIntent);
            }
        });

        // The challenges tile opens category 5's list the way the other tiles open theirs.
        rootView.findViewById(R.id.category5Layout).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SharedPreferences.Editor editor = pref.edit();
                editor.putBoolean("isFromTrainingPlans", false);
                editor.apply();
                // Category 5 opens a different activity and passes its list under the extra key
                // wodChallengeLists instead of wodWorkoutLists.
                Intent todayChallengesActivityIntent = new Intent(getActivity(), TodayChallengesActivity.class);
                todayChallengesActivityIntent.putExtra("wodChallengeLists", (Serializable) wodCategory5List);
                todayChallengesActivityIntent.putExtra("workoutTitle", wodCategories.get_5().getAlias());
                todayChallengesActivityIntent.putExtra("category", 5);
                FragmentHomePage.this.startActivity(todayChallengesActivityIntent);
            }
        });

        // The first load starts only after every view field is assigned, because the request
        // callbacks change the visibility of workoutBaseLayout and retryLayout.
        getTodaysWorkoutCounts();

        rootView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @SuppressLint("StaticFieldLeak")
    public void getTodaysWorkoutCounts() {

        // Resets the screen to content mode before the request, clearing any retry layout left by
        // an earlier failure.
        workoutBaseLayout.setVisibility(View.VISIBLE);
        retryLayout.setVisibility(View.GONE);

        // class that calls the webservice api to retrieve data
        WODTodaysWorkoutCountsTask wodTodaysWorkoutCountsTask = new WODTodaysWorkoutCountsTask(pref) {
            // This first dialog is never shown; onPreExecute replaces it with one shown on the
            // activity, and that is the one dismissed afterwards.
            ProgressDialog dialog = new ProgressDialog(myContext.getBaseContext());

            @Override
            protected void onPreExecute() {
                dialog = ProgressDialog.show(getActivity(), "", AUTH_PROGRESS_MSG, true);
            }

            @Override
            protected void onPostExecute(WODTodaysWorkoutCountsResponse wodTodaysWorkoutCountsResponse) {
                // The dialog is dismissed before any branch runs, so it closes on success, failure
                // and exceptions alike.
                ConnectionUtils.dismissDialog(dialog);


                try {
                    // Success needs a non-null response and a header code equal to the string
                    // "200". A null header throws and lands in the outer catch.
                    if (wodTodaysWorkoutCountsResponse != null
                            && "200".equalsIgnoreCase(wodTodaysWorkoutCountsResponse.getHeader().getCode())) {

                        WODWorkoutCounts wodWorkoutCounts = wodTodaysWorkoutCountsResponse.getData();

                        wodTodaysWorkoutCountsList = wodWorkoutCounts.getResults();
                        // An empty result set hides both the content and the retry layout, leaving
                        // a blank page with nothing to retry from.
                        if (wodTodaysWorkoutCountsList == null || wodTodaysWorkoutCountsList.size() <= 0) {
                            workoutBaseLayout.setVisibility(View.GONE);
                            retryLayout.setVisibility(View.GONE);
                        } else
                            try {
                                // The old workouts are emptied before the next request, so if that
                                // request fails the tiles carry no stale lists.
                                if (wodCategory1List != null && wodCategory1List.size() > 0)
                                    wodCategory1List.clear();
                                if (wodCategory2List != null && wodCategory2List.size() > 0)
                                    wodCategory2List.clear();
                                if (wodCategory3List != null && wodCategory3List.size() > 0)
                                    wodCategory3List.clear();
                                if (wodCategory4List != null && wodCategory4List.size() > 0)
                                    wodCategory4List.clear();
                                if (wodCategory5List != null && wodCategory5List.size() > 0)
                                    wodCategory5List.clear();
                                if (wodCategory6List != null && wodCategory6List.size() > 0)
                                    wodCategory6List.clear();

                                SharedPreferences.Editor editor = pref.edit();

                                // Only the first result is used. For example, a location_id of 12
                                // is stored as the string "12" under LocationID, and the second
                                // request also passes "12".
                                editor.putString("LocationID", String.valueOf(wodTodaysWorkoutCountsList.get(0).getLocation_id()));
                                editor.putString("LocationName", String.valueOf(wodTodaysWorkoutCountsList.get(0).getLocation_name()));

                                editor.apply();

                                getTodaysWorkoutList(String.valueOf(wodTodaysWorkoutCountsList.get(0).getLocation_id()), String.valueOf(wodTodaysWorkoutCountsList.get(0).getLocation_name()));
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                    } else {

                        // A 401 status goes to Utils.handleFailure with both layouts hidden. Any
                        // other failure shows the retry layout instead of the content.
                        if (getHttpStatus() == HttpStatus.UNAUTHORIZED) {
                            Utils.handleFailure(getActivity(), pref);
                            workoutBaseLayout.setVisibility(View.GONE);
                            retryLayout.setVisibility(View.GONE);
                        } else {
                            workoutBaseLayout.setVisibility(View.GONE);
                            retryLayout.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (Exception ex) {

                    // Exceptions thrown while reading the response, for example from getHeader or
                    // getData, are sorted with the same 401-versus-retry rule.
                    if (getHttpStatus() == HttpStatus.UNAUTHORIZED) {
                        Utils.handleFailure(getActivity(), pref);
                        workoutBaseLayout.setVisibility(View.GONE);
                        retryLayout.setVisibility(View.GONE);
                    } else {
                        workoutBaseLayout.setVisibility(View.GONE);
                        retryLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        };

        // The counts request takes no real parameter; an empty string is passed only to satisfy
        // execute.
        wodTodaysWorkoutCountsTask.execute("");
    }

    @SuppressLint("StaticFieldLeak")
    public void getTodaysWorkoutList(final String loc_id, final String loc_name) {

        // As with the counts request, the screen is reset to content mode so that a new attempt
        // hides the retry layout.
        workoutBaseLayout.setVisibility(View.VISIBLE);
        retryLayout.setVisibility(View.GONE);
        // class that calls the webservice api to retrieve data
        WODTodaysWorkoutTask wodTodaysWorkoutTask = new WODTodaysWorkoutTask(pref) {
            // Replaced in onPreExecute just like the counts request's dialog; only the one from
            // ProgressDialog.show is ever dismissed.
            ProgressDialog dialog = new ProgressDialog(myContext.getBaseContext());

            @Override
            protected void onPreExecute() {
                dialog = ProgressDialog.show(getActivity(), "", AUTH_PROGRESS_MSG, true);
            }

            @SuppressLint("SetTextI18n")
            @Override
            protected void onPostExecute(WODTodayWorkoutResponse wodTodayWorkoutResponse) {
                ConnectionUtils.dismissDialog(dialog);

                try {
                    if (wodTodayWorkoutResponse != null
                            && "200".equalsIgnoreCase(wodTodayWorkoutResponse.getHeader().getCode())) {

                        // The location is saved under LocID and LocName only after success; the
                        // counts request saved the same values earlier under LocationID and
                        // LocationName.
                        SharedPreferences.Editor editor = pref.edit();

                        editor.putString("LocName", loc_name);
                        editor.putString("LocID", loc_id);

                        editor.apply();
                        workoutBaseLayout.setVisibility(View.VISIBLE);
                        // wodCategories must be set before any tile is clicked, since every click
                        // handler reads the alias from it.
                        wodCategories = wodTodayWorkoutResponse.getData();

                        category1TitleTextView.setText(wodCategories.get_1().getAlias());
                        // Each list field is replaced by the server's list object rather than
                        // filled, so the empty ArrayList created in onCreateView is dropped on the
                        // first success.
                        wodCategory1List = wodCategories.get_1().getWorkouts();

                        category2TitleTextView.setText(wodCategories.get_2().getAlias());
                        wodCategory2List = wodCategories.get_2().getWorkouts();

                        category3TitleTextView.setText(wodCategories.get_3().getAlias());
                        wodCategory3List = wodCategories.get_3().getWorkouts();

                        category4TitleTextView.setText(wodCategories.get_4().getAlias());
                        wodCategory4List = wodCategories.get_4().getWorkouts();

                        // Category 5 gets its title and list here like the others, even though it
                        // has no background image.
                        category5TitleTextView.setText(wodCategories.get_5().getAlias());
                        wodCategory5List = wodCategories.get_5().getWorkouts();

                        category6TitleTextView.setText(wodCategories.get_6().getAlias());
                        wodCategory6List = wodCategories.get_6().getWorkouts();

                    } else {

                        if (getHttpStatus() == HttpStatus.UNAUTHORIZED) {

                            Utils.handleFailure(getActivity(), pref);
                            workoutBaseLayout.setVisibility(View.GONE);
                            retryLayout.setVisibility(View.GONE);
                        } else {
                            workoutBaseLayout.setVisibility(View.GONE);
                            retryLayout.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (Exception ex) {
                    // Any exception in the success path, such as a null category from a get_n
                    // call, is printed and then handled like a failed response.
                    ex.printStackTrace();
                    if (getHttpStatus() == HttpStatus.UNAUTHORIZED) {
                        Utils.handleFailure(getActivity(), pref);
                        workoutBaseLayout.setVisibility(View.GONE);
                        retryLayout.setVisibility(View.GONE);
                    } else {
                        workoutBaseLayout.setVisibility(View.GONE);
                        retryLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        };

        // Only the location id goes to the request; the name is used only for storing in
        // preferences.
        wodTodaysWorkoutTask.execute(loc_id);
    }

    /**
     * After a saved score, the leaderboard opens once the home page shows again.
     */
    @Override
    public void onResume() {
        super.onResume();
        // The flag is removed before the activity starts, so one broadcast leads to at most one
        // redirection.
        if (pref.getBoolean("isLeaderBoardRedirection", false)) {
            pref.edit().remove("isLeaderBoardRedirection").apply();
            startActivity(new Intent(getActivity(), FragmentLeaderboardsTabHost.class));
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Each onCreateView registers a new receiver into this field, so this unregistration must
        // stay paired with it; otherwise every recreated view adds another receiver to the
        // activity.
        myContext.unregisterReceiver(leaderboardMessageReceiver);
    }
}
