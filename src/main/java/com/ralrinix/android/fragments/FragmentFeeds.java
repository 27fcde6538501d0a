/*
 * Shows a paged feed of user entries for one workout in a RecyclerView and loads further pages
 * from the server as the user scrolls. The workout id, location id and challenge flag come from
 * shared preferences. The entries, the workout and the total record count live in static fields of
 * FragmentLeaderboardsTabHost, which this fragment appends to and clears. getFeedsDetailsTask
 * fetches one page in a background task, then rebuilds the adapter from the shared list and shows
 * the list, an empty layout or a retry layout. The retry button goes back to page one and clears
 * the lists before loading again.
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
import com.ralrinix.android.activity.tasks.WODFeedsDetailsTask;
import com.ralrinix.android.adapter.FeedsAdapter;
import com.ralrinix.android.fragments.listener.EndlessRecyclerOnScrollListener;
import com.ralrinix.android.model.Response.WODLeaderBoardResponse;
import com.ralrinix.android.model.WODLeaderboard;
import com.ralrinix.android.model.WODLeaderboardUserDetails;
import com.ralrinix.android.model.WODLeaderboardWorkouts;
import com.ralrinix.android.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.springframework.http.HttpStatus;

public class FragmentFeeds extends Fragment {

    /**
     * Set in onAttach; onCreateView and the task both depend on it, and the cast fails if the host
     * is not a FragmentActivity.
     */
    private FragmentActivity myContext;
    private String AUTH_PROGRESS_MSG = "Retrieving feed details.";

    private static final String PREFS_FILE = "WODGlobalPrefs";

    SharedPreferences pref;
    RecyclerView recList;

    /**
     * Replaced by each successful response with that page's workouts, of which only the first is
     * read.
     */
    private List<WODLeaderboardWorkouts> wodLeaderboardWorkouts;
    LinearLayout retryLayout, noWorkoutsLayout;
    /**
     * Read in onCreateView from the keys NewWorkoutID and NewLocationID, and null when absent; the
     * challenge flag comes from NewIsChallenge and defaults to false.
     */
    String workoutID, locationId;
    boolean is_challenge;

    /**
     * Highest page requested so far. It starts at 1, goes back to 1 on retry, and only the scroll
     * listener raises it.
     */
    private int currentPage = 1;

    private static final String TEXT_FRAGMENT="TEXT_FRAGMENT";

    /**
     * Builds a new fragment with the given text stored in its arguments under TEXT_FRAGMENT.
     */
    public FragmentFeeds newInstance(String text) {


        FragmentFeeds mFragment= new FragmentFeeds();
        Bundle mBundle = new Bundle();
        mBundle.putString(TEXT_FRAGMENT,text );

        mFragment.setArguments(mBundle);
        return mFragment;

    }
    @Override
    public void onAttach(Context context) {
        myContext=(FragmentActivity) context;
        super.onAttach(context);
    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        pref = myContext.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        View rootView = inflater.inflate(R.layout.fragment_feeds, container,false);
        Typeface robotoCondensedBold = Typeface.createFromAsset(myContext.getResources().getAssets(), "RobotoCondensed-Bold.ttf");
        Typeface robotoCondensedRegular = Typeface.createFromAsset(myContext.getResources().getAssets(), "RobotoCondensed-Regular.ttf");

        retryLayout = (LinearLayout) rootView.findViewById(R.id.retryLayout);
        retryLayout.setVisibility(View.GONE);
        noWorkoutsLayout = (LinearLayout) rootView.findViewById(R.id.noWorkoutsLayout);
        noWorkoutsLayout.setVisibility(View.GONE);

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
                // Retry resets paging and clears both this fragment's list and the shared entry
                // list before requesting page 1, so the reloaded page is not appended to old
                // entries.
                currentPage = 1;
                wodLeaderboardWorkouts.clear();
                FragmentLeaderboardsTabHost.leaderboardUserDetails.clear();
                getFeedsDetailsTask(workoutID, locationId, String.valueOf(1), is_challenge);

            }
        });
        wodLeaderboardWorkouts = new ArrayList<WODLeaderboardWorkouts>(0);

        recList = (RecyclerView) rootView.findViewById(R.id.cardList);
        recList.setHasFixedSize(true);
        final LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recList.setLayoutManager(llm);

        // The first adapter shows whatever the shared static lists already hold before any page is
        // fetched here.
        recList.setAdapter(new FeedsAdapter(FragmentLeaderboardsTabHost.leaderboardUserDetails, FragmentLeaderboardsTabHost.wodWorkouts, myContext));

        // The listener reports a page number, and a load starts only when that number is past
        // currentPage and fewer entries are held than totalRecords. For example, with currentPage
        // 2, 20 of 45 entries held and a report of 3, currentPage becomes 3 and page "3" is
        // requested; with 45 of 45 held, nothing loads.
        recList.addOnScrollListener(new EndlessRecyclerOnScrollListener(llm) {
            @Override
            public void onLoadMore(int current_page) {
                if ((current_page > currentPage) && (FragmentLeaderboardsTabHost.leaderboardUserDetails.size() < FragmentLeaderboardsTabHost.totalRecords)) {
                    currentPage++;
                    getFeedsDetailsTask(workoutID, locationId, String.valueOf(currentPage), is_challenge);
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

    @SuppressLint("StaticFieldLeak") public void getFeedsDetailsTask(String workout_id, String location_id, String pageText, boolean is_challenge) {
        // pageText must be a decimal integer, otherwise Integer.valueOf throws
        // NumberFormatException. The challenge flag is sent to the task as "1" or "0".
        int page = Integer.valueOf(pageText);
        int isChallenge = is_challenge? 1 : 0;

        // For the first page, all three layouts are hidden while loading, so a stale empty or
        // retry view does not show; later pages keep the list visible.
        if(page == 1) {
            noWorkoutsLayout.setVisibility(View.GONE);
            recList.setVisibility(View.GONE);
            retryLayout.setVisibility(View.GONE);
        }

        // The callbacks run on the main thread. The dialog shown in onPreExecute on getActivity()
        // is dismissed first thing in onPostExecute, before any branch.
        new WODFeedsDetailsTask(pref) {

            ProgressDialog dialog = new ProgressDialog(myContext.getBaseContext());

            @Override
            protected void onPreExecute() {
                dialog = ProgressDialog.show(getActivity(), "", AUTH_PROGRESS_MSG,
                        true);
            }

            @Override
            protected void onPostExecute(WODLeaderBoardResponse response) {

                dialog.dismiss();
                try {
                    if (response != null && "200".equalsIgnoreCase(response.getHeader().getCode())) {

                        // totalRecords is taken from the tab host, not from this response; zero
                        // shows the empty layout without reading the data.
                        if(FragmentLeaderboardsTabHost.totalRecords == 0) {
                            noWorkoutsLayout.setVisibility(View.VISIBLE);
                        }
                        else {
                            WODLeaderboard leaderboard = response.getData();
                            wodLeaderboardWorkouts = leaderboard.getWorkouts();
                            // Only the first workout's user list is used; an empty workouts list
                            // throws and ends in the catch, which shows retry.
                            List<WODLeaderboardUserDetails> leaderboardUserDetailsList = wodLeaderboardWorkouts.get(0).getUsers();
                            if(leaderboardUserDetailsList != null && !leaderboardUserDetailsList.isEmpty()) {
                                recList.setVisibility(View.VISIBLE);

                                // The page's entries are appended to the shared list, and the
                                // adapter is rebuilt over the whole list each time.
                                FragmentLeaderboardsTabHost.wodWorkouts = wodLeaderboardWorkouts.get(0).getWorkout();
                                FragmentLeaderboardsTabHost.leaderboardUserDetails.addAll(leaderboardUserDetailsList);
                                recList.setAdapter(new FeedsAdapter(FragmentLeaderboardsTabHost.leaderboardUserDetails, FragmentLeaderboardsTabHost.wodWorkouts, myContext));
                                if(currentPage > 1) {
                                    // After a later page, the list scrolls to the last entry held
                                    // before the append. For example, with 20 held and 10
                                    // arriving, the size becomes 30 and the position is 30 - 10 -
                                    // 1 = 19.
                                    recList.scrollToPosition(FragmentLeaderboardsTabHost.leaderboardUserDetails.size() - leaderboardUserDetailsList.size() - 1);
                                }

                            }
                            else {
                                // For an empty page, retry is offered if fewer than totalRecords
                                // are held, otherwise the empty layout is shown. The shared list
                                // is cleared and hidden in both cases.
                                recList.setVisibility(View.GONE);
                                if(FragmentLeaderboardsTabHost.leaderboardUserDetails.size() < FragmentLeaderboardsTabHost.totalRecords) {
                                    retryLayout.setVisibility(View.VISIBLE);
                                }
                                else {
                                    noWorkoutsLayout.setVisibility(View.VISIBLE);
                                }
                                FragmentLeaderboardsTabHost.leaderboardUserDetails.clear();
                            }
                        }
                    }
                    else if(getHttpStatus() == HttpStatus.UNAUTHORIZED) {
                        Utils.handleFailure(getActivity(), FragmentFeeds.this.pref);
                        recList.setVisibility(View.GONE);
                        noWorkoutsLayout.setVisibility(View.GONE);
                        retryLayout.setVisibility(View.GONE);
                    }
                    else {
                        recList.setVisibility(View.GONE);
                        noWorkoutsLayout.setVisibility(View.GONE);
                        retryLayout.setVisibility(View.VISIBLE);
                    }
                }
                catch (Exception ex) {
                    // An exception while reading the response is handled like a failed response:
                    // 401 goes to handleFailure, and anything else shows retry.
                    ex.printStackTrace();
                    if(getHttpStatus() == HttpStatus.UNAUTHORIZED) {
                        Utils.handleFailure(getActivity(), FragmentFeeds.this.pref);recList.setVisibility(View.GONE);
                        noWorkoutsLayout.setVisibility(View.GONE);
                        retryLayout.setVisibility(View.GONE);
                    }
                    else {
                        recList.setVisibility(View.GONE);
                        noWorkoutsLayout.setVisibility(View.GONE);
                        retryLayout.setVisibility(View.VISIBLE);
                    }
                }
            }

        }.execute(workout_id, location_id, String.valueOf(page), String.valueOf(isChallenge));

    }

}
