package com.ralrinix.android.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralrinix.android.R;
import com.ralrinix.android.adapter.TrainingPlanWorkoutAdapter;
import com.ralrinix.android.model.WODTrainingPlanDetails;

/**
 * Lists the workouts of the training plan in the "workout" argument (a WODTrainingPlanDetails),
 * one card each.
 */
public class FragmentTrainingPlanWorkouts extends Fragment {

	private static final String TEXT_FRAGMENT = "TEXT_FRAGMENT";

	public FragmentTrainingPlanWorkouts newInstance(String text) {

		FragmentTrainingPlanWorkouts mFragment = new FragmentTrainingPlanWorkouts();
		Bundle mBundle = new Bundle();
		mBundle.putString(TEXT_FRAGMENT, text);
		mFragment.setArguments(mBundle);
		return mFragment;
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_training_plan_workouts,
				container, false);

		// Arguments must be set, or this throws.
		WODTrainingPlanDetails plan = (WODTrainingPlanDetails) getArguments().getSerializable("workout");

		RecyclerView recList = (RecyclerView) rootView.findViewById(R.id.cardList);
		recList.setHasFixedSize(true);
		LinearLayoutManager llm = new LinearLayoutManager(getActivity());
		llm.setOrientation(LinearLayoutManager.VERTICAL);
		recList.setLayoutManager(llm);
		// The adapter counts the plan's workout list directly, so a plan without one gets no
		// adapter and the list stays empty.
		if (plan != null && plan.getWorkouts() != null) {
			recList.setAdapter(new TrainingPlanWorkoutAdapter(plan, getActivity()));
		}

		return rootView;
	}

}
