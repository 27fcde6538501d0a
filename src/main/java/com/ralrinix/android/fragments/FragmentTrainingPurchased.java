/*
 * Lists purchased training plans from the arguments under "purchased_plans". When the
 * "SelectedPlanID" preference holds an ID, it scrolls to that plan and taps its row automatically.
 * Two runnables posted on the main thread do this in order: a scroll after 400 ms, then a click
 * after 600 ms once the row's view holder exists. The preference is removed only after the click,
 * so a plan whose row never got a view holder is tried again the next time the view is created.
 */
package com.ralrinix.android.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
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
import com.ralrinix.android.adapter.TrainingPlansPurchasedAdapter;
import com.ralrinix.android.model.WODTrainingPlanDetails;

import java.util.List;

public class FragmentTrainingPurchased extends Fragment {

	private static final String TEXT_FRAGMENT = "TEXT_FRAGMENT";
	
	SharedPreferences pref;
	private static final String PREFS_FILE = "WODGlobalPrefs";
	
	private FragmentActivity myContext;
	
	LinearLayout noWorkoutsLayout;
	
	List<WODTrainingPlanDetails> purchased_plans;

	public FragmentTrainingPurchased newInstance(String text) {

		FragmentTrainingPurchased mFragment = new FragmentTrainingPurchased();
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

		pref = myContext.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);


		final View rootView = inflater.inflate(R.layout.fragment_training_plan_purchased,
				container, false);

		Typeface robotoCondensedRegular = Typeface.createFromAsset(myContext.getResources().getAssets(),
				"RobotoCondensed-Regular.ttf");
		
		TextView noWorkoutLabel = (TextView)rootView.findViewById(R.id.noWorkoutLabel);
		
		noWorkoutLabel.setTypeface(robotoCondensedRegular);

		noWorkoutsLayout = (LinearLayout)rootView.findViewById(R.id.noWorkoutsLayout);
		noWorkoutsLayout.setVisibility(View.GONE);


		final RecyclerView recList = (RecyclerView) rootView.findViewById(R.id.cardList);
		recList.setHasFixedSize(true);
		LinearLayoutManager llm = new LinearLayoutManager(getActivity());
		llm.setOrientation(LinearLayoutManager.VERTICAL);
		recList.setLayoutManager(llm);
		
		purchased_plans = (List<WODTrainingPlanDetails>)getArguments().getSerializable("purchased_plans");

		if(purchased_plans!=null && purchased_plans.size()>0) {
			noWorkoutsLayout.setVisibility(View.GONE);
			recList.setVisibility(View.VISIBLE);
			recList.setAdapter(new TrainingPlansPurchasedAdapter(purchased_plans,  myContext));
			// With the empty-string default, a missing key skips the automatic selection entirely.
			if (!pref.getString("SelectedPlanID","").isEmpty()) {
			// Posted to run 400 ms later rather than now, after onCreateView has returned and the
			// list can be laid out.
			new Handler().postDelayed(
					new Runnable() {
						public void run() {
							recList.scrollToPosition(getSelectedPlanIDPosition());
						}
					},
					400);

				new Handler().postDelayed(
						new Runnable() {
							public void run() {
								// findViewHolderForAdapterPosition returns null when that row is
								// not laid out. In that case both the click and the removal of the
								// key are skipped.
								if (recList.findViewHolderForAdapterPosition(getSelectedPlanIDPosition()) != null) {
									recList.findViewHolderForAdapterPosition(getSelectedPlanIDPosition()).itemView.performClick();
									//delete selected plan reference
									SharedPreferences.Editor editor = pref.edit();
									editor.remove("SelectedPlanID");
									editor.apply();
								}
							}
						},
						600);
			}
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

	/**
	 * Returns the index of the first plan whose ID equals "SelectedPlanID", or 0 when none
	 * matches, so an unknown ID scrolls to and clicks the first plan. For example, IDs a, b, c
	 * with "b" selected give 1. Each runnable calls it afresh, so it reads the preference as it
	 * stands at that moment.
	 */
	private int getSelectedPlanIDPosition() {
		int pos = 0;

		for (int i = 0; i < purchased_plans.size(); i++) {
			// equals is called on each plan's ID, so every plan checked must have a non-null ID.
			if (purchased_plans.get(i).getId().equals(pref.getString("SelectedPlanID","")))
			{
				pos = i;
				break;
			}
		}
		return pos;
	}
}
