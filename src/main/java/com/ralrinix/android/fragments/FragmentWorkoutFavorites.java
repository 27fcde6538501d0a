/*
 * Shows the user's favorite workouts as a vertical card list that loads one page at a time through
 * a background task. onCreateView builds the views and requests page 1. It then attaches an
 * endless-scroll listener that asks for the next page while fewer items are held than the total
 * count the server reports. Each page is appended to workoutsList, and that list's size, together
 * with totalRecords and currentPage, decides whether to load more and which of the list, the
 * empty-state layout or the retry layout is visible. The retry button starts again from page 1,
 * and onDestroy dismisses any dialog still showing.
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
import com.ralrinix.android.activity.tasks.WODFavoriteWorkoutsTask;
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
public class FragmentWorkoutFavorites extends Fragment {

    /**
     * Bundle key under which newInstance stores its text argument.
     */
    private static final String TEXT_FRAGMENT = "TEXT_FRAGMENT";
    /**
     * Name of the private shared preferences file. The task is built with these preferences, and
     * an unauthorized response passes them to Utils.handleFailure.
     */
    private static final String PREFS_FILE = "WODGlobalPrefs";
    /**
     * Every item received since the last reset to page 1, in arrival order. After each non-empty
     * page the adapter is rebuilt over this whole list.
     */
    private List<WODWorkouts> workoutsList = new ArrayList<>(0);
    /**
     * Text of the progress dialog shown while a page loads.
     */
    private String AUTH_PROGRESS_MSG = "Retrieving your favorite workouts.";
    /**
     * Item total from the header of the last successful response. onLoadMore stops asking for
     * pages once workoutsList holds this many.
     */
    private int totalRecords = 0;
    /**
     * Host activity stored in onAttach. It supplies the preferences, the font assets and the
     * adapter context.
     */
    private FragmentActivity myContext;
    private RecyclerView recList;
    /**
     * Number of the page most recently requested. onLoadMore compares the listener's page number
     * with it, so one scroll event leads to at most one request.
     */
    private int currentPage = 1;
    /** The loading dialog, dismissed in onDestroy when the screen closes during a load. */
    private ProgressDialog progressDialog;
    /**
     * After a response at most one of the list, this retry layout or the no-workouts layout is
     * made visible.
     */
    LinearLayout retryLayout,noWorkoutsLayout;
    SharedPreferences pref;

    /**
     * Builds a separate fragment whose arguments hold the text under TEXT_FRAGMENT. The instance
     * it is called on is not changed.
     */
    public FragmentWorkoutFavorites newInstance(String text) {

        FragmentWorkoutFavorites mFragment = new FragmentWorkoutFavorites();
        Bundle mBundle = new Bundle();
        mBundle.putString(TEXT_FRAGMENT, text);
        mFragment.setArguments(mBundle);
        return mFragment;
    }

    @Override
    public void onAttach(Context context) {
        // The cast runs before super.onAttach. A host that is not a FragmentActivity throws
        // ClassCastException here.
        myContext = (FragmentActivity) context;
        super.onAttach(context);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The preferences must be ready before the first request below, because the task is built
        // with them.
        pref = myContext.getSharedPreferences(  PREFS_FILE, Context.MODE_PRIVATE);
        View rootView = inflater.inflate(R.layout.fragment_workouts_favorites, container, false);
        // Fonts are loaded from the app assets each time the view is created.
        Typeface robotoCondensedBold = Typeface.createFromAsset(myContext.getResources().getAssets(),
                "RobotoCondensed-Bold.ttf");
        Typeface robotoCondensedRegular = Typeface.createFromAsset(myContext.getResources().getAssets(),
                "RobotoCondensed-Regular.ttf");
        TextView noWorkoutLabel = (TextView)rootView.findViewById(R.id.noWorkoutLabel);
        noWorkoutLabel.setTypeface(robotoCondensedRegular);
        TextView retryLabelTxt = (TextView)rootView.findViewById(R.id.retryLabelTxt);
        retryLabelTxt.setTypeface(robotoCondensedRegular);
        Button retryButton = (Button)rootView.findViewById(R.id.retryButton);
        retryButton.setTypeface(robotoCondensedBold);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry starts over: the page count and held items are reset so that the reloaded
                // page 1 does not append to stale items.
                currentPage=1;
                workoutsList.clear();
                getFavoriteWorkoutsList(1);
            }
        });
        retryLayout = (LinearLayout)rootView.findViewById(R.id.retryLayout);
        retryLayout.setVisibility(View.GONE);

        noWorkoutsLayout = (LinearLayout)rootView.findViewById(R.id.noWorkoutsLayout);
        noWorkoutsLayout.setVisibility(View.GONE);

         this.recList = (RecyclerView) rootView.findViewById(R.id.cardList);
        // The RecyclerView's own size does not change with its contents, so changes to the adapter
        // do not trigger a new measurement of the view.
        this.recList.setHasFixedSize(true);
         LinearLayoutManager llm = new LinearLayoutManager(getActivity());
         llm.setOrientation(LinearLayoutManager.VERTICAL);
         this.recList.setLayoutManager(llm);

        // The first page is requested before the scroll listener is attached. A new view starts
        // from page 1 with no items held, as retry does.
        currentPage = 1;
        workoutsList.clear();
        getFavoriteWorkoutsList(1);

        this.recList.addOnScrollListener(new EndlessRecyclerOnScrollListener(llm) {
            @SuppressLint("LongLogTag")
            @Override
            public void onLoadMore(int current_page) {

                // A page is requested only when the listener reports a page beyond the last one
                // requested and the server total is not yet reached. For example, with 20 held and
                // a total of 20, nothing is requested.
                if(current_page > currentPage){

                    if(workoutsList.size() < totalRecords){
                        currentPage++;
                        getFavoriteWorkoutsList(currentPage);

                    }
                }
            }
        });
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
    public void getFavoriteWorkoutsList(int page){

        if (page == 1) {
            noWorkoutsLayout.setVisibility(View.GONE);
            recList.setVisibility(View.GONE);
            retryLayout.setVisibility(View.GONE);
        }
        @SuppressLint("LongLogTag")
        WODFavoriteWorkoutsTask mWODFavoriteWorkoutsTask =new WODFavoriteWorkoutsTask(pref) {

            // Placeholder only. onPreExecute replaces it with the dialog it shows, before
            // onPostExecute dismisses it.
            ProgressDialog dialog = new ProgressDialog(myContext.getBaseContext());
            @Override
            protected void onPreExecute() {

                // Shows an indeterminate dialog on the current activity and also stores it in the
                // field so that onDestroy can reach it.
                dialog = progressDialog = ProgressDialog.show(getActivity(), "",
                        AUTH_PROGRESS_MSG, true);
            }
            @SuppressLint("LongLogTag")
            @Override
            protected void onPostExecute(WODRecentWorkoutsResponse response) {

                // A fragment whose activity has closed has nothing left to show.
                if (getActivity() == null) return;
                dialog.dismiss();
                try {
                    // Success needs a non-null response whose header code equals "200". A null
                    // header throws here, and the catch block handles it.
                    if (response != null && "200".equalsIgnoreCase(response.getHeader().getCode())) {
                        // A count that is not a number throws NumberFormatException, which the
                        // catch block turns into the retry view.
                        totalRecords = Integer.parseInt(response.getHeader().getCount());

                        if (totalRecords == 0) {
                            noWorkoutsLayout.setVisibility(View.VISIBLE);

                        } else {

                            WODRecentWorkouts wodRecentWorkouts = response.getData();
                            List<WODWorkouts> _workoutsList = wodRecentWorkouts.getResult();
                            if (_workoutsList != null && !_workoutsList.isEmpty()) {
                                recList.setVisibility(View.VISIBLE);
                                workoutsList.addAll(_workoutsList);

                                // A new adapter over the whole accumulated list replaces the
                                // previous one after every page.
                                WorkoutHistoryAdapter adapter = new WorkoutHistoryAdapter(workoutsList, myContext);
                                recList.setAdapter(adapter);

                                if (currentPage > 1) {
                                    // Scrolls to the last item held before this page. For example,
                                    // 10 held plus 10 new gives a size of 20 and position 20 - 10
                                    // - 1 = 9.
                                    recList.scrollToPosition(workoutsList.size() - _workoutsList.size() - 1);
                                }

                            } else {

                                // For example, a total of 25 with 20 held shows retry, while a
                                // held count that has reached the total shows the empty state.
                                if (workoutsList.size() < totalRecords) {
                                    retryLayout.setVisibility(View.VISIBLE);
                                } else {
                                    noWorkoutsLayout.setVisibility(View.VISIBLE);
                                }
                                // An empty page with a non-zero total drops every item held and
                                // hides the list. The check above runs before the clear, so it
                                // compares the count held before this empty page with the total.
                                recList.setVisibility(View.GONE);
                                workoutsList.clear();

                            }
                        }
                    } else if (getHttpStatus() == HttpStatus.UNAUTHORIZED) {
                        // An unauthorized status is passed to Utils.handleFailure with the
                        // activity and the preferences, and all content layouts stay hidden.
                        Utils.handleFailure(getActivity(),pref);
                        recList.setVisibility(View.GONE);
                        noWorkoutsLayout.setVisibility(View.GONE);
                        retryLayout.setVisibility(View.GONE);
                    } else {
                        // Any other failure, including a null response, shows only the retry
                        // layout.
                        recList.setVisibility(View.GONE);
                        noWorkoutsLayout.setVisibility(View.GONE);
                        retryLayout.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {

                    // Any exception while reading the response, such as a null header, missing
                    // data or a bad count, ends in the same views as a failed request.
                    if (getHttpStatus() == HttpStatus.UNAUTHORIZED) {
                        Utils.handleFailure(getActivity(),pref);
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
        // The page number is the task's single execute parameter.
        mWODFavoriteWorkoutsTask.execute(page);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the most recently shown dialog, if there is one, so that it does not outlive the
        // fragment.
        if (progressDialog != null) progressDialog.dismiss();
    }

}
