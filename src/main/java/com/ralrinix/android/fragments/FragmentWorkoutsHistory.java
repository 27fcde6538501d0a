/*
 * Shows the user's workout history as a vertical card list that loads page by page from a
 * background task. onCreateView sets up the views and requests page 1, then adds an endless-scroll
 * listener. That listener requests the next page while the held item count is below the total
 * reported by the server. Pages accumulate in workoutsList, and its size, with totalRecords and
 * currentPage, decides both further loading and which of the list, the empty-state layout or the
 * retry layout is visible. Retry reloads from page 1, and onDestroy dismisses a dialog left open.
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
import com.ralrinix.android.activity.tasks.WODRecentWorkoutsTask;
import com.ralrinix.android.adapter.WorkoutHistoryAdapter;
import com.ralrinix.android.fragments.listener.EndlessRecyclerOnScrollListener;
import com.ralrinix.android.model.Response.WODRecentWorkoutsResponse;
import com.ralrinix.android.model.WODRecentWorkouts;
import com.ralrinix.android.model.WODWorkouts;
import com.ralrinix.android.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.springframework.http.HttpStatus;

/**
 * A fragment containing a simple view.
 */
public class FragmentWorkoutsHistory extends Fragment {

    /**
     * Bundle key for the text argument set by newInstance.
     */
    private static final String TEXT_FRAGMENT = "TEXT_FRAGMENT";
    /**
     * Private preferences file shared with the task and with Utils.handleFailure on an
     * unauthorized response.
     */
    private static final String PREFS_FILE = "WODGlobalPrefs";
    /**
     * All items loaded since the last reset to page 1, in arrival order. Each non-empty page
     * rebuilds the adapter over the whole list.
     */
    private List<WODWorkouts> workoutsList = new ArrayList<>(0);
    /**
     * Message shown in the progress dialog during a load.
     */
    private String AUTH_PROGRESS_MSG = "Retrieving your workout's history.";
    /**
     * Total item count from the last successful response header. Once workoutsList reaches it,
     * onLoadMore requests no more pages.
     */
    private int totalRecords = 0;
    /**
     * Host activity kept from onAttach and used for preferences, fonts and the adapter.
     */
    private FragmentActivity myContext;
    private RecyclerView recList;
    /**
     * Last page requested. Comparing it with the listener's page number keeps one scroll event
     * from triggering more than one request.
     */
    private int currentPage = 1;
    /** The loading dialog, dismissed in onDestroy when the screen closes during a load. */
    private ProgressDialog progressDialog;
    /**
     * At most one of the list, this retry layout or the no-workouts layout is left visible by each
     * response.
     */
    LinearLayout retryLayout, noWorkoutsLayout;
    SharedPreferences pref;


    /**
     * Creates another fragment whose arguments hold the text under TEXT_FRAGMENT, and leaves the
     * receiving instance as it is.
     */
    public FragmentWorkoutsHistory newInstance(String text) {

        FragmentWorkoutsHistory mFragment = new FragmentWorkoutsHistory();
        Bundle mBundle = new Bundle();
        mBundle.putString(TEXT_FRAGMENT, text);
        mFragment.setArguments(mBundle);
        return mFragment;
    }

    @Override
    public void onAttach(Context context) {
        // The cast runs before super.onAttach and throws ClassCastException for a host that is not
        // a FragmentActivity.
        myContext = (FragmentActivity) context;
        super.onAttach(context);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The preferences are read before the first request, because the task below takes them in
        // its constructor.
        pref = myContext.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);

        View rootView = inflater.inflate(R.layout.fragment_workouts_history, container, false);
        // Font assets are loaded again on each view creation.
        Typeface robotoCondensedBold = Typeface.createFromAsset(myContext.getResources().getAssets(),
                "RobotoCondensed-Bold.ttf");
        Typeface robotoCondensedRegular = Typeface.createFromAsset(myContext.getResources().getAssets(),
                "RobotoCondensed-Regular.ttf");
        TextView noWorkoutLabel = (TextView) rootView.findViewById(R.id.noWorkoutLabel);
        noWorkoutLabel.setTypeface(robotoCondensedRegular);
        TextView retryLabelTxt = (TextView) rootView.findViewById(R.id.retryLabelTxt);
        retryLabelTxt.setTypeface(robotoCondensedRegular);
        Button retryButton = (Button) rootView.findViewById(R.id.retryButton);
        retryButton.setTypeface(robotoCondensedBold);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resetting the page and the held items first keeps the reloaded page 1 from being
                // added to items already held.
                currentPage = 1;
                workoutsList.clear();
                getWorkoutHistoryList(1);
            }
        });
        retryLayout = (LinearLayout) rootView.findViewById(R.id.retryLayout);
        retryLayout.setVisibility(View.GONE);

        noWorkoutsLayout = (LinearLayout) rootView.findViewById(R.id.noWorkoutsLayout);
        noWorkoutsLayout.setVisibility(View.GONE);

        this.recList = (RecyclerView) rootView.findViewById(R.id.cardList);
        // The view's size does not depend on its contents, so adapter changes do not make the
        // RecyclerView measure itself again.
        this.recList.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        this.recList.setLayoutManager(llm);

        // The first request starts before the scroll listener is added. A new view starts from
        // page 1 with no items held, as retry does.
        currentPage = 1;
        workoutsList.clear();
        getWorkoutHistoryList(1);

        this.recList.addOnScrollListener(new EndlessRecyclerOnScrollListener(llm) {
                                             @Override
                                             public void onLoadMore(int current_page) {

                                                 // Requests a page only when the listener has moved
                                                 // past the last requested page and fewer items are
                                                 // held than the total. For example, 30 held of 30
                                                 // stops loading.
                                                 if (current_page > currentPage) {

                                                     if (workoutsList.size() < totalRecords) {
                                                         currentPage++;
                                                         getWorkoutHistoryList(currentPage);

                                                     }
                                                 }
                                             }
                                         }
        );
        // The root view fills its parent in both directions.
        rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @SuppressLint("StaticFieldLeak")
    public void getWorkoutHistoryList(int page) {

        if (page == 1) {
            noWorkoutsLayout.setVisibility(View.GONE);
            recList.setVisibility(View.GONE);
            retryLayout.setVisibility(View.GONE);
        }
        @SuppressLint("LongLogTag")
        WODRecentWorkoutsTask mWODRecentWorkoutsTask = new WODRecentWorkoutsTask(pref) {

            // Temporary value that onPreExecute overwrites with the dialog it shows, so
            // onPostExecute dismisses the one actually shown.
            ProgressDialog dialog = new ProgressDialog(myContext.getBaseContext());

            @Override
            protected void onPreExecute() {

                // Shows an indeterminate dialog on the current activity and keeps it in the field
                // for onDestroy.
                dialog = progressDialog = ProgressDialog.show(getActivity(), "",
                        AUTH_PROGRESS_MSG, true);
            }

            @Override
            protected void onPostExecute(WODRecentWorkoutsResponse response) {

                // A fragment whose activity has closed has nothing left to show.
                if (getActivity() == null) return;
                dialog.dismiss();
                try {

                    // Success means a non-null response with header code "200". A missing header
                    // throws here and falls into the catch block.
                    if (response != null && "200".equalsIgnoreCase(response.getHeader().getCode())) {
                        // A count that cannot be parsed throws NumberFormatException, and the
                        // catch block shows retry.
                        totalRecords = Integer.parseInt(response.getHeader().getCount());
                        if (totalRecords == 0) {
                            noWorkoutsLayout.setVisibility(View.VISIBLE);

                        } else {


                            WODRecentWorkouts wodRecentWorkouts = response.getData();
                            List<WODWorkouts> _workoutsList = wodRecentWorkouts.getResult();
                            if (_workoutsList != null && !_workoutsList.isEmpty()) {
                                recList.setVisibility(View.VISIBLE);
                                workoutsList.addAll(_workoutsList);

                                // Each page builds a new adapter over the full accumulated list to
                                // replace the old one.
                                WorkoutHistoryAdapter adapter = new WorkoutHistoryAdapter(workoutsList, myContext);
                                recList.setAdapter(adapter);

                                if (currentPage > 1) {
                                    // Moves to the last item held before this page. For example,
                                    // 20 held plus 10 new gives a size of 30 and position 30 - 10
                                    // - 1 = 19.
                                    recList.scrollToPosition(workoutsList.size() - _workoutsList.size() - 1);
                                }

                            } else {

                                // For example, a total of 40 with 20 held shows retry, and a held
                                // count at or above the total shows the empty state.
                                if (workoutsList.size() < totalRecords) {
                                    retryLayout.setVisibility(View.VISIBLE);
                                } else {
                                    noWorkoutsLayout.setVisibility(View.VISIBLE);
                                }
                                // A non-zero total with an empty page clears all held items and
                                // hides the list. The size check above runs first, so it uses the
                                // count from before the clear.
                                recList.setVisibility(View.GONE);
                                workoutsList.clear();
                            }
                        }
                    } else if (getHttpStatus() == HttpStatus.UNAUTHORIZED) {
                        // An unauthorized status hands the activity and preferences to
                        // Utils.handleFailure and keeps every content layout hidden.
                        Utils.handleFailure(getActivity(), pref);
                        recList.setVisibility(View.GONE);
                        noWorkoutsLayout.setVisibility(View.GONE);
                        retryLayout.setVisibility(View.GONE);
                    } else {
                        // Other failures, a null response among them, leave only the retry layout
                        // visible.
                        recList.setVisibility(View.GONE);
                        noWorkoutsLayout.setVisibility(View.GONE);
                        retryLayout.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {

                    // Exceptions while reading the response, such as a missing header, missing
                    // data or a bad count, lead to the same views as a failed request.
                    if (getHttpStatus() == HttpStatus.UNAUTHORIZED) {
                        Utils.handleFailure(getActivity(), pref);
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
        // The page number is passed as the task's single execute parameter.
        mWODRecentWorkoutsTask.execute(page);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses the most recently shown dialog, if there is one, so that it does not stay on
        // screen after the fragment is destroyed.
        if (progressDialog != null) progressDialog.dismiss();
    }

}
