/*
 * Lists the training plans passed in the fragment arguments in a vertical RecyclerView, or shows
 * an empty-state layout when there are none. The list is read from the arguments under
 * "available_plans". newInstance stores only TEXT_FRAGMENT, so the creating code must add the list
 * to the same bundle. onAttach keeps the host activity, which is used for the preferences lookup
 * and handed to the adapter.
 */
package com.ralrinix.android.fragments;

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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrinix.android.R;
import com.ralrinix.android.adapter.TrainingPlansAvailableAdapter;
import com.ralrinix.android.model.WODTrainingPlanDetails;

import java.util.ArrayList;

public class FragmentTrainingAvailable extends Fragment {

	private static final String TEXT_FRAGMENT = "TEXT_FRAGMENT";
	
	SharedPreferences pref;
	private static final String PREFS_FILE = "WODGlobalPrefs";

	private FragmentActivity myContext;
	
	LinearLayout noWorkoutsLayout;
	
	protected ArrayList<WODTrainingPlanDetails> available_plans;


	
	/**
	 * Returns a new instance carrying the text under TEXT_FRAGMENT; the plan list is not set here.
	 */
	public FragmentTrainingAvailable newInstance(String text) {

		FragmentTrainingAvailable mFragment = new FragmentTrainingAvailable();
		Bundle mBundle = new Bundle();
		mBundle.putString(TEXT_FRAGMENT, text);
		mFragment.setArguments(mBundle);
		return mFragment;
	}
	
	@Override
	public void onAttach(Context context) {
		myContext = (FragmentActivity) context;
		super.onAttach(context);
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {

		// Opens the "WODGlobalPrefs" preferences file in private mode through the host activity.
		pref = myContext.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);


		final View rootView = inflater.inflate(R.layout.fragment_training_plan_available,
				container, false);

		Typeface robotoCondensedRegular = Typeface.createFromAsset(myContext.getResources().getAssets(),
				"RobotoCondensed-Regular.ttf");
		
		TextView noWorkoutLabel = (TextView)rootView.findViewById(R.id.noWorkoutLabel);
		
		noWorkoutLabel.setTypeface(robotoCondensedRegular);

		noWorkoutsLayout = (LinearLayout)rootView.findViewById(R.id.noWorkoutsLayout);
		// Hidden by default; the branch below decides which of the list and the empty state is
		// shown.
		noWorkoutsLayout.setVisibility(View.GONE);

		
		final RecyclerView recList = (RecyclerView) rootView.findViewById(R.id.cardList);
		// Declares that adapter changes never resize the RecyclerView itself, letting it skip a
		// full relayout for them.
		recList.setHasFixedSize(true);
		LinearLayoutManager llm = new LinearLayoutManager(getActivity());
		llm.setOrientation(LinearLayoutManager.VERTICAL);
		recList.setLayoutManager(llm);
		
		// getArguments must be non-null here. A missing key yields null, and the unchecked cast
		// requires the stored value to be an ArrayList of plan details.
		available_plans = (ArrayList<WODTrainingPlanDetails>)getArguments().getSerializable("available_plans");

		// Null and empty are treated alike: a list of size 0 hides the RecyclerView and shows
		// noWorkoutsLayout, with no adapter set.
		if(available_plans!=null && available_plans.size()>0) {
			noWorkoutsLayout.setVisibility(View.GONE);
			recList.setVisibility(View.VISIBLE);
				recList.setAdapter(new TrainingPlansAvailableAdapter(available_plans,  myContext));
		}
		else
		{
			noWorkoutsLayout.setVisibility(View.VISIBLE);
			recList.setVisibility(View.GONE);
		}


		rootView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
		
		return rootView;
	}
		
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}


}
