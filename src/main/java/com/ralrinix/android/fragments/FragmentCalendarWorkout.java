/*
 * Shows a month calendar and, below it, the workouts for the selected day, fetched through
 * WODCalendarWorkoutTask using a yyyy-MM-dd date string. The current date string is kept in
 * selectedDateCal and fetched again when the user picks a day, taps retry or the activity receives
 * an "ACTION_CALENDAR" broadcast. Each fetch shows a progress dialog and then shows exactly one of
 * three views: the workout list, a "no workouts" panel or a retry panel; all three are hidden when
 * the server reports UNAUTHORIZED. The receiver is registered in onCreateView and unregistered in
 * onDestroyView, so those calls must stay paired.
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
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrinix.android.R;
import com.ralrinix.android.activity.tasks.WODCalendarWorkoutTask;
import com.ralrinix.android.adapter.CalendarWorkoutAdapter;
import com.ralrinix.android.model.Response.WODCalendarWorkoutResponse;
import com.ralrinix.android.model.WODWorkouts;
import com.ralrinix.android.utils.ConnectionUtils;
import com.ralrinix.android.utils.Utils;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.springframework.http.HttpStatus;

public class FragmentCalendarWorkout extends Fragment implements OnDateSelectedListener {

    MaterialCalendarView calendarView;
    SharedPreferences pref;
    private FragmentActivity myContext;
    private List<WODWorkouts> workoutLists;
    RecyclerView recList;
    LinearLayout noWorkoutsLayout,retryLayout;
    /**
     * Date last requested, in df's yyyy-MM-dd form; retries and broadcasts reuse it.
     */
    private String selectedDateCal;
    private BroadcastReceiver calendarWorkoutMessageReceiver;
    private static final String TEXT_FRAGMENT = "TEXT_FRAGMENT";
    private static final String PREFS_FILE = "WODGlobalPrefs";
    private String AUTH_PROGRESS_MSG = "Retrieving workouts.";

    /**
     * Instance method that builds a separate fragment and stores the given text in its arguments
     * under TEXT_FRAGMENT.
     */
    public FragmentCalendarWorkout newInstance(String text) {

        FragmentCalendarWorkout mFragment = new FragmentCalendarWorkout();
        Bundle mBundle = new Bundle();
        mBundle.putString(TEXT_FRAGMENT, text);
        mFragment.setArguments(mBundle);

        return mFragment;
    }


    @SuppressLint("SimpleDateFormat")
    final SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");

    @Override
    public void onAttach(Context context) {
        // Attaching to a context that is not a FragmentActivity throws ClassCastException here.
        myContext=(FragmentActivity) context;
        super.onAttach(context);
    }

    @SuppressLint("SimpleDateFormat")
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        pref = myContext.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);

        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_calendar_workout, container, false);

        // The receiver is registered on the activity here and unregistered in onDestroyView.
        IntentFilter intentFilterCalendarWorkout = new IntentFilter();
        intentFilterCalendarWorkout.addAction("ACTION_CALENDAR");
        // Any "ACTION_CALENDAR" broadcast refetches workouts for the currently selected date, not
        // for today.
        calendarWorkoutMessageReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                getWorkoutList(selectedDateCal);
            }
        };
        myContext.registerReceiver(calendarWorkoutMessageReceiver, intentFilterCalendarWorkout);

        Typeface custom_font_bold = Typeface.createFromAsset(myContext.getResources().getAssets(), "RobotoCondensed-Bold.ttf");
        Typeface custom_font_regular = Typeface.createFromAsset(myContext.getResources().getAssets(), "RobotoCondensed-Regular.ttf");

        retryLayout = (LinearLayout) rootView.findViewById(R.id.retryLayout);
        retryLayout.setVisibility(View.GONE);

        noWorkoutsLayout = (LinearLayout) rootView.findViewById(R.id.noWorkoutsLayout);
        noWorkoutsLayout.setVisibility(View.GONE);

        calendarView = (MaterialCalendarView) rootView.findViewById(R.id.calendarView);
        Calendar now = Calendar.getInstance();
        calendarView.setSelectedDate(now.getTime());
        // With the resource flag set to "true", only today onward can be picked; otherwise the
        // range runs from 180 days back up to today.
        if (getResources().getString(R.string.isCalendarWorkoutFutureDatesEnabled).equalsIgnoreCase("true")) {
            calendarView.state().edit()
                    .setMinimumDate(now.getTime())
                    .commit();
        } else {

            Calendar minimumDay = Calendar.getInstance();
            // Going back 180 days from today sets the earliest selectable day, with today as the
            // latest.
            minimumDay.add(Calendar.DAY_OF_MONTH, -180);
            calendarView.state().edit()
                    .setMinimumDate(minimumDay.getTime())
                    .setMaximumDate(now.getTime())
                    .commit();
        }
        calendarView.setOnDateChangedListener(this);
        calendarView.setTileWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        calendarView.setTileHeight(ViewGroup.LayoutParams.MATCH_PARENT);

        // This fetch starts before recList and workoutLists are assigned below; that works because
        // its result arrives later in onPostExecute, after onCreateView has returned.
        Date todayDate = Calendar.getInstance().getTime();
        selectedDateCal = df.format(todayDate);
        getWorkoutList(selectedDateCal);

        TextView noWorkoutLabel = (TextView)rootView.findViewById(R.id.noWorkoutLabel);
        noWorkoutLabel.setTypeface(custom_font_regular);

        TextView retryLabelTxt = (TextView)rootView.findViewById(R.id.retryLabelTxt);
        retryLabelTxt.setTypeface(custom_font_regular);

        Button retryButton = (Button) rootView.findViewById(R.id.retryButton);
        retryButton.setTypeface(custom_font_bold);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Retry repeats the request for the last selected date.
                getWorkoutList(selectedDateCal);
            }
        });

        // Starts empty; the first successful response replaces this list.
        workoutLists = new ArrayList<WODWorkouts>(0);
        recList = (RecyclerView) rootView.findViewById(R.id.cardList);
        // The list starts hidden and is shown only when a fetch returns at least one workout.
        recList.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recList.setLayoutManager(llm);

        RecyclerView.ItemDecoration itemDecoration = new DividerItemDecoration(recList.getContext(), DividerItemDecoration.VERTICAL); // for vertical
        recList.addItemDecoration(itemDecoration);

        recList.setVisibility(View.GONE);

        rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        return rootView;
    }

    /**
     * Builds a new task for every call and executes it with the date string; the anonymous
     * subclass owns the progress dialog and updates the three result views.
     */
    @SuppressLint("StaticFieldLeak")
    public void getWorkoutList(String date) {

        WODCalendarWorkoutTask wodCalendarWorkoutTask = new WODCalendarWorkoutTask(pref) {
            // This initial dialog is replaced in onPreExecute by one shown on the activity, which
            // onPostExecute dismisses.
            private ProgressDialog dialog = new ProgressDialog(myContext.getBaseContext());

            @SuppressLint("SimpleDateFormat")
            @Override
            protected void onPreExecute() {
                dialog = ProgressDialog.show(getActivity(), "", AUTH_PROGRESS_MSG, true);
            }

            @SuppressLint("LongLogTag")
            @Override
            protected void onPostExecute(WODCalendarWorkoutResponse response) {

                ConnectionUtils.dismissDialog(dialog);

                try {

                    // Success requires a non-null response whose header code is the string "200";
                    // a null header or data throws and is handled by the catch below.
                    if (response != null && "200".equalsIgnoreCase(response.getHeader().getCode())) {

                        // Empties the previous list object before the field is pointed at the new
                        // response list.
                        if(workoutLists!=null){
                            workoutLists.clear();
                        }
                        workoutLists = response.getData().getWorkout_list();

                        if (workoutLists != null && !workoutLists.isEmpty()) {

                            recList.setVisibility(View.VISIBLE);
                            noWorkoutsLayout.setVisibility(View.GONE);
                            retryLayout.setVisibility(View.GONE);


                            // A new adapter is created for every successful response rather than
                            // updating the existing one.
                            CalendarWorkoutAdapter calendarWorkoutAdapter = new CalendarWorkoutAdapter(workoutLists, myContext);

                            recList.setAdapter(calendarWorkoutAdapter);
                        } else {


                            // An empty or null workout list shows the "no workouts" panel instead
                            // of the retry panel.
                            recList.setVisibility(View.GONE);
                            noWorkoutsLayout.setVisibility(View.VISIBLE);
                            retryLayout.setVisibility(View.GONE);
                        }

                    } else {

                        // Unauthorized: the token has expired
                        if (getHttpStatus() == HttpStatus.UNAUTHORIZED) {

                            // All three views are hidden because Utils.handleFailure takes over
                            // for an unauthorized response.
                            Utils.handleFailure(getActivity(), pref);

                            recList.setVisibility(View.GONE);
                            noWorkoutsLayout.setVisibility(View.GONE);
                            retryLayout.setVisibility(View.GONE);

                        } else {

                            // Any other failure, for example a non-200 code, shows the retry
                            // panel, whose button fetches selectedDateCal again.
                            recList.setVisibility(View.GONE);
                            noWorkoutsLayout.setVisibility(View.GONE);
                            retryLayout.setVisibility(View.VISIBLE);
                        }

                    }
                } catch (Exception ex) {

                    // Exceptions in the result handling are treated like a failed response:
                    // UNAUTHORIZED goes to handleFailure, anything else shows retry.
                    ex.printStackTrace();

                    // Unauthorized: the token has expired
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
        wodCalendarWorkoutTask.execute(date);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Matches the registration in onCreateView; each created view registers a new receiver, so
        // each one must be unregistered.
        myContext.unregisterReceiver(calendarWorkoutMessageReceiver);
    }

    @Override
    public void onDateSelected(@NonNull MaterialCalendarView widget, @NonNull CalendarDay date, boolean selected) {

        // Deselection events do nothing; only a newly selected day triggers a fetch.
        if (selected) {
            Date selectedDate = null;
            try {
                // The month is incremented here, so index 2 with day 7 builds "year-3-7", which
                // formatting below turns into "year-03-07".
                selectedDate = df.parse(date.getYear()+"-"+(date.getMonth()+1)+"-"+date.getDay());
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // Formatting the parsed date yields the zero-padded string that is stored and sent to
            // the task.
            selectedDateCal = df.format(selectedDate);
            getWorkoutList(selectedDateCal);
        }
    }
}
