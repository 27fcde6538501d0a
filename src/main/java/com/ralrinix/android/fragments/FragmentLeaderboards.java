/*
 * Shows a paged list of user results for one workout and keeps the list rows, the workout details
 * and the total record count in static fields of FragmentLeaderboardsTabHost, which both the
 * adapter and the load callback share. onCreateView reads the workout id, location id and
 * challenge flag from private preferences, then wires a retry button and an endless-scroll
 * listener. Both call getLeaderboardUserDetailsTask, which runs a WODLeaderBoardUserDetailsTask
 * with a progress dialog. Its onPostExecute appends the returned rows to the shared list and
 * rebuilds the adapter. Depending on the response, it makes exactly one of the list, the
 * no-workouts panel or the retry panel visible, or hides all three after an unauthorized status.
 */
package com.ralrinix.android.fragments;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrinix.android.R;
import com.ralrinix.android.activity.tasks.WODLeaderBoardUserDetailsTask;
import com.ralrinix.android.adapter.LeaderBoardsAdapter;
import com.ralrinix.android.fragments.listener.EndlessRecyclerOnScrollListener;
import com.ralrinix.android.model.Response.WODLeaderBoardResponse;
import com.ralrinix.android.model.WODLeaderboard;
import com.ralrinix.android.model.WODLeaderboardUserDetails;
import com.ralrinix.android.model.WODLeaderboardWorkouts;
import com.ralrinix.android.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.springframework.http.HttpStatus;

public class FragmentLeaderboards extends Fragment {
    /**
     * Bundle key under which newInstance stores its text argument.
     */
    private static final String TEXT_FRAGMENT = "TEXT_FRAGMENT";
    LinearLayout retryLayout;
    LinearLayout noWorkoutsLayout;
    /**
     * Name of the preferences file that holds the NewWorkoutID, NewLocationID and NewIsChallenge
     * keys read in onCreateView.
     */
    private static final String PREFS_FILE = "WODGlobalPrefs";
    String workoutID, locationId;
    SharedPreferences pref;
    boolean is_challenge;
    RecyclerView recList;
    private List<WODLeaderboardWorkouts> wodLeaderboardWorkouts;
    private String AUTH_PROGRESS_MSG = "Retrieving leaderboard details.";
    /**
     * Highest page requested so far. It starts at 1, the scroll listener raises it, retry resets
     * it, and onPostExecute checks it to decide whether to scroll after appending.
     */
    private int currentPage = 1;
    /**
     * Set in onAttach, which runs before onCreateView, so it is available for the preference,
     * asset and adapter calls there.
     */
    private FragmentActivity myContext;


    public FragmentLeaderboards() {
    }


    /**
     * Builds and returns a separate fragment carrying the text in its arguments. The instance it
     * is called on is left unchanged.
     */
    public FragmentLeaderboards newInstance(String text) {
        FragmentLeaderboards mFragment = new FragmentLeaderboards();
        Bundle mBundle = new Bundle();
        mBundle.putString(TEXT_FRAGMENT, text);
        mFragment.setArguments(mBundle);

        return mFragment;
    }

    @Override
    public void onAttach(Context context) {
        // The cast throws ClassCastException if the host context is not a FragmentActivity.
        myContext = (FragmentActivity) context;
        super.onAttach(context);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Preferences must be loaded before the three workout keys below are read from them.
        pref = myContext.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_leaderboard, container, false);
        Typeface robotoCondensedBold = Typeface.createFromAsset(myContext.getResources().getAssets(), "RobotoCondensed-Bold.ttf");
        Typeface robotoCondensedRegular = Typeface.createFromAsset(myContext.getResources().getAssets(), "RobotoCondensed-Regular.ttf");
        retryLayout = (LinearLayout) rootView.findViewById(R.id.retryLayout);
        retryLayout.setVisibility(View.GONE);
        noWorkoutsLayout = (LinearLayout) rootView.findViewById(R.id.noWorkoutsLayout);
        noWorkoutsLayout.setVisibility(View.GONE);
        // Re-read each time the view is created. A missing key yields null, or false for the flag,
        // and the value is passed unchanged to the task.
        workoutID = pref.getString("NewWorkoutID", null);
        locationId = pref.getString("NewLocationID", null);
        is_challenge = pref.getBoolean("NewIsChallenge", false);

        TextView noWorkoutLabel = (TextView) rootView.findViewById(R.id.noWorkoutLabel);
        noWorkoutLabel.setTypeface(robotoCondensedRegular);
        TextView retryLabelTxt = (TextView) rootView.findViewById(R.id.retryLabelTxt);
        retryLabelTxt.setTypeface(robotoCondensedRegular);
        Button retryButton = (Button) rootView.findViewById(R.id.retryButton);
        retryButton.setTypeface(robotoCondensedBold);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry restarts from page 1 and empties both the local and the shared lists, so
                // the first page is not appended after stale rows.
                currentPage = 1;
                wodLeaderboardWorkouts.clear();
                FragmentLeaderboardsTabHost.leaderboardUserDetails.clear();
                getLeaderboardUserDetailsTask(workoutID, locationId, String.valueOf(1), is_challenge);
            }
        });

        // Replaced in onPostExecute by the workouts list from each successful response.
        wodLeaderboardWorkouts = new ArrayList<>(0);
        recList = (RecyclerView) rootView.findViewById(R.id.cardList);
        recList.setHasFixedSize(true);// Performance optimization

        final LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recList.setLayoutManager(llm);
        // The adapter is given the shared static list, so this list is empty until a load adds
        // rows.
        recList.setAdapter(new LeaderBoardsAdapter(FragmentLeaderboardsTabHost.leaderboardUserDetails, FragmentLeaderboardsTabHost.wodWorkouts, myContext));
        recList.addOnScrollListener(new EndlessRecyclerOnScrollListener(llm) {
            @Override
            public void onLoadMore(final int current_page) {
                // Loads the next page only if the listener's page is past the last requested page
                // and fewer rows are held than totalRecords. With 45 records and 20 rows at
                // currentPage 1, a call with 2 requests page "2". A repeated call with 2 does
                // nothing, because 2 > 2 is false.
                if (current_page > currentPage && FragmentLeaderboardsTabHost.leaderboardUserDetails.size() < FragmentLeaderboardsTabHost.totalRecords) {
                    currentPage++;
                    getLeaderboardUserDetailsTask(workoutID, locationId, String.valueOf(currentPage), is_challenge);
                }
            }
        });
        rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @SuppressLint("StaticFieldLeak")
    public void getLeaderboardUserDetailsTask(String workout_id, String location_id, String pageText, final boolean is_challenge) {
        // Parses the page back to an int. Text that is not a number throws NumberFormatException
        // here, before any task starts.
        final int page = Integer.valueOf(pageText);
        // The challenge flag is sent to the task as "1" or "0".
        int isChallenge = (is_challenge) ? 1 : 0;
        // A first-page load hides all three views until the result arrives. Later pages leave the
        // list visible while loading.
        if (page == 1) {
            noWorkoutsLayout.setVisibility(View.GONE);
            recList.setVisibility(View.GONE);
            retryLayout.setVisibility(View.GONE);
        }

        WODLeaderBoardUserDetailsTask getLeaderboardDetailsTask = new WODLeaderBoardUserDetailsTask(pref) {
            ProgressDialog dialog = new ProgressDialog(myContext
                    .getBaseContext());

            @Override
            protected void onPreExecute() {
                // Replaces the dialog built in the field initializer with an indeterminate one
                // shown on the hosting activity.
                dialog = ProgressDialog.show(getActivity(), "",
                        AUTH_PROGRESS_MSG, true);
            }

            @Override
            protected void onPostExecute(WODLeaderBoardResponse response) {
                // Dismissed before any branch runs, so the dialog also closes when the body below
                // throws.
                dialog.dismiss();

                try {
                    // Success requires a non-null response whose header code is "200". A null
                    // header throws here, and the catch block handles it.
                    if (response != null
                            && "200".equalsIgnoreCase(response
                            .getHeader().getCode())) {
                        // totalRecords comes from the tab host and is not set in this class. When
                        // it is zero, the response data is not read at all.
                        if (FragmentLeaderboardsTabHost.totalRecords == 0) {
                            // No workouts to show.
                            noWorkoutsLayout.setVisibility(View.VISIBLE);
                        } else {
                            WODLeaderboard leaderboard = response.getData();
                            wodLeaderboardWorkouts = leaderboard.getWorkouts();
                            // Only the first workout is used. An empty workouts list throws here
                            // and falls into the catch block, which shows retry.
                            final List<WODLeaderboardUserDetails> leaderboardUserDetailsList = wodLeaderboardWorkouts.get(0).getUsers();
                            if (leaderboardUserDetailsList != null && !leaderboardUserDetailsList.isEmpty()) {
                                recList.setVisibility(View.VISIBLE);
                                FragmentLeaderboardsTabHost.wodWorkouts = wodLeaderboardWorkouts.get(0).getWorkout();
                                // Appends the page rows to the shared list, then rebuilds the
                                // adapter over that list.
                                FragmentLeaderboardsTabHost.leaderboardUserDetails.addAll(leaderboardUserDetailsList);
                                recList.setAdapter(new LeaderBoardsAdapter(FragmentLeaderboardsTabHost.leaderboardUserDetails, FragmentLeaderboardsTabHost.wodWorkouts, myContext));
                                if (currentPage > 1) {
                                    // Scrolls to the last row held before this page. With 20 old
                                    // rows and 20 new ones, the size is 40 and the position is 40
                                    // - 20 - 1 = 19.
                                    recList.scrollToPosition(FragmentLeaderboardsTabHost.leaderboardUserDetails.size() - leaderboardUserDetailsList.size() - 1);
                                }
                            } else {
                                // An empty page while rows are still missing shows retry;
                                // otherwise it shows "no workouts". Either way the shared list is
                                // emptied and hidden.
                                recList.setVisibility(View.GONE);
                                if (FragmentLeaderboardsTabHost.leaderboardUserDetails.size() < FragmentLeaderboardsTabHost.totalRecords) {
                                    retryLayout.setVisibility(View.VISIBLE);
                                } else {
                                    noWorkoutsLayout.setVisibility(View.VISIBLE);
                                }
                                FragmentLeaderboardsTabHost.leaderboardUserDetails.clear();
                            }
                        }

                    } else {
                        // A null or non-200 response with HTTP 401 is passed to
                        // Utils.handleFailure with the preferences, and all three views are
                        // hidden. Any other failure shows only the retry panel.
                        if (this.getHttpStatus() == HttpStatus.UNAUTHORIZED) {
                            Utils.handleFailure(getActivity(), FragmentLeaderboards.this.pref);
                            recList.setVisibility(View.GONE);
                            noWorkoutsLayout.setVisibility(View.GONE);
                            retryLayout.setVisibility(View.GONE);
                        } else {
                            recList.setVisibility(View.GONE);
                            noWorkoutsLayout.setVisibility(View.GONE);
                            retryLayout.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    // Mirrors the failure branches above, so an exception while handling the
                    // response ends in the same view state as a failed response.
                    if (this.getHttpStatus() == HttpStatus.UNAUTHORIZED) {
                        Utils.handleFailure(getActivity(), FragmentLeaderboards.this.pref);
                        recList.setVisibility(View.GONE);
                        noWorkoutsLayout.setVisibility(View.GONE);
                        retryLayout.setVisibility(View.GONE);
                    } else {
                        recList.setVisibility(View.GONE);
                        noWorkoutsLayout.setVisibility(View.GONE);
                        retryLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        };
        // Argument order is workout id, location id, page, then challenge flag. The page is
        // re-stringified from the parsed int, so "01" is sent as "1".
        getLeaderboardDetailsTask.execute(workout_id, location_id, String.valueOf(page), String.valueOf(isChallenge));

    }

}
