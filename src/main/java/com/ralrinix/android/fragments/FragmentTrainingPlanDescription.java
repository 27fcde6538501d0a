/*
 * Displays a training plan's description, read from the fragment arguments under "description", in
 * a scrollable TextView using the condensed Roboto typeface. newInstance stores only
 * TEXT_FRAGMENT, so the creating code must add the description to the same arguments bundle.
 */
package com.ralrinix.android.fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralrinix.android.R;

public class FragmentTrainingPlanDescription extends Fragment {

	private static final String TEXT_FRAGMENT = "TEXT_FRAGMENT";
	
	public FragmentTrainingPlanDescription newInstance(String text) {

		FragmentTrainingPlanDescription mFragment = new FragmentTrainingPlanDescription();
		Bundle mBundle = new Bundle();
		mBundle.putString(TEXT_FRAGMENT, text);
		mFragment.setArguments(mBundle);
		return mFragment;
	}
	

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_description,
				container, false);
		
		Typeface robotoCondensedRegular = Typeface.createFromAsset(getResources().getAssets(),
				"RobotoCondensed-Regular.ttf");
		
		TextView descriptionText = (TextView)rootView.findViewById(R.id.description);
		String description = getArguments().getString("description");
		
		descriptionText.setTypeface(robotoCondensedRegular);
		
		descriptionText.setText(description);
		// ScrollingMovementMethod lets the TextView scroll its own text when the text is taller
		// than the view, without an enclosing ScrollView.
		descriptionText.setMovementMethod(new ScrollingMovementMethod());
		
		return rootView;
	}

}
