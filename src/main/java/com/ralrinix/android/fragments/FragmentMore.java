/*
 * Builds the "More" menu screen, whose rows start separate activities, swap a fragment into the
 * host activity's frame, or open a logout confirmation. onAttach stores the host as a
 * FragmentActivity in myContext. The workout history row and the logout dialog both use that
 * field, so it must be set before either runs. Two flags in the application's shared preferences
 * steer the flow. "isFromSocialLogin" picks the password screen and decides whether Facebook is
 * logged out, and "isFromTrainingPlans" is set before the training plans open.
 */
package com.ralrinix.android.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ralrinix.android.R;
import com.ralrinix.android.WODApplication;
import com.ralrinix.android.activity.LoginActivity;
import com.ralrinix.android.activity.TrainingPlanActivity;
import com.ralrinix.android.utils.Utils;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;

/**
 * The "More" screen: rows for changing the password, the workout history, the training plans,
 * opening About Us and logging out, all with
 * the condensed Roboto typeface.
 */
public class FragmentMore extends Fragment {

	private static final String TEXT_FRAGMENT = "TEXT_FRAGMENT";
	private FragmentActivity myContext;


	
	/**
	 * Returns a new instance, not this one, with the given text stored under TEXT_FRAGMENT;
	 * nothing in this class reads that argument back.
	 */
	public FragmentMore newInstance(String text) {

		FragmentMore mFragment = new FragmentMore();
		Bundle mBundle = new Bundle();
		mBundle.putString(TEXT_FRAGMENT, text);
		mFragment.setArguments(mBundle);
		return mFragment;
	}
	
	@Override
	public void onAttach(Context context) {
		// The cast requires the host to be a FragmentActivity. The field later supplies the
		// fragment manager, serves as the dialog's context and is the activity finished on logout.
		myContext = (FragmentActivity) context;
		super.onAttach(context);
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {

		final View rootView = inflater.inflate(R.layout.fragment_more,
				container, false);

		// The typeface is loaded from the application's assets each time the view is created, and
		// all five row labels share it.
		Typeface robotoCondensedRegular = Typeface.createFromAsset(WODApplication.getContext().getResources().getAssets(),
				"RobotoCondensed-Regular.ttf");
		
		TextView changePasswordTxt = (TextView)rootView.findViewById(R.id.changePasswordTxt);
		TextView aboutUsTxt = (TextView)rootView.findViewById(R.id.aboutUsTxt);
		TextView logoutTxt = (TextView)rootView.findViewById(R.id.logoutTxt);
		TextView workoutHistoryTxt = (TextView)rootView.findViewById(R.id.workoutHistoryTxt);
		TextView trainingPlansTxt = (TextView)rootView.findViewById(R.id.trainingPlansTxt);
		
		LinearLayout changePasswordLayout = (LinearLayout)rootView.findViewById(R.id.changePasswordLayout);
		LinearLayout aboutUsLayout = (LinearLayout)rootView.findViewById(R.id.aboutUsLayout);
		LinearLayout logoutLayout = (LinearLayout)rootView.findViewById(R.id.logoutLayout);
		LinearLayout workoutHistoryLayout = (LinearLayout)rootView.findViewById(R.id.workoutHistoryLayout);
		LinearLayout trainingPlansLayout = (LinearLayout)rootView.findViewById(R.id.trainingPlansLayout);
		
		changePasswordTxt.setTypeface(robotoCondensedRegular);
		aboutUsTxt.setTypeface(robotoCondensedRegular);
		logoutTxt.setTypeface(robotoCondensedRegular);
		workoutHistoryTxt.setTypeface(robotoCondensedRegular);
		trainingPlansTxt.setTypeface(robotoCondensedRegular);
		
		changePasswordLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// Users who signed in through a social login get a different password screen. The
				// flag defaults to false, so a missing value selects the regular change-password
				// screen.
				if(WODApplication.getSharedPreferences().getBoolean("isFromSocialLogin",false))
				{
				    Intent i = new Intent( FragmentMore.this.getActivity(), FragmentFBChangePassword.class);
				    startActivity(i);
				}
				else
				{
				Intent i = new Intent( FragmentMore.this.getActivity(), FragmentChangePassword.class);
				startActivity(i);
				}
			}
		});
		
		aboutUsLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				Intent i = new Intent( FragmentMore.this.getActivity(), FragmentAboutUs.class);
				startActivity(i);
			}
		});
		
		// The workout history is shown in the main screen's frame, like its tabs.
		workoutHistoryLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// replace removes whatever fragment is in the frame, including this one. No back
				// stack entry is added, so Back does not return to this menu through the fragment
				// manager.
				myContext.getSupportFragmentManager().beginTransaction().replace(R.id.frame,
						new FragmentWorkoutHistoryTabHost().newInstance("Workout History")).commit();
			}
		});

		// Opens the training plans as the workout tiles' plan tile does.
		trainingPlansLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// The flag is written before the activity starts. apply updates the in-memory
				// preferences at once and writes to disk later, so the new activity already reads
				// true.
				SharedPreferences.Editor editor = WODApplication.getSharedPreferences().edit();
				editor.putBoolean("isFromTrainingPlans", true);
				editor.apply();
				startActivity(new Intent(FragmentMore.this.getActivity(), TrainingPlanActivity.class));
			}
		});

		logoutLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				logoutButton();
			}
		});
		
		// Forces the root view to fill its parent, whatever the inflated layout declared.
		rootView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

		return rootView;
		

	}
	
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	public void logoutButton() {

		// With autoDismiss(false) neither button closes the dialog by itself, which is why both
		// callbacks call dismiss. cancelable(false) blocks Back and outside taps, so only Yes or
		// No can close it.
		new MaterialDialog.Builder(myContext)
				.title("Confirm").content("Are you sure to logout?")
				.positiveText("Yes").positiveColor(Color.parseColor("#2196F3"))
				.autoDismiss(false).negativeText("No")
				.negativeColor(Color.parseColor("#2196F3"))
				.onPositive(new MaterialDialog.SingleButtonCallback() {

					@Override
					public void onClick(@NonNull MaterialDialog dialog,
							@NonNull DialogAction which) {
						dialog.dismiss();
						
						// Only social-login sessions are signed out of Facebook. The SDK is
						// initialized first with the application context, and any exception is
						// printed and skipped so the local session still ends.
						if(WODApplication.getSharedPreferences().getBoolean("isFromSocialLogin", false))
						{
						try{
							FacebookSdk.sdkInitialize(myContext.getApplicationContext());
							LoginManager.getInstance().logOut();
						}
						catch(Exception ex)
						{
							ex.printStackTrace();
						}
						}
						
						// Ends the stored session before the login screen is opened.
						Utils.endSession(WODApplication.getSharedPreferences());
						
						Intent i = new Intent( FragmentMore.this.getActivity(), LoginActivity.class);
					    startActivity(i);
					    
					 
					    // Finishing the host activity means Back from the login screen does not
					    // return to it.
					    myContext.finish();
					}

				}).onNegative(new MaterialDialog.SingleButtonCallback() {

					@Override
					public void onClick(@NonNull MaterialDialog dialog,
							@NonNull DialogAction which) {
						// No only closes the dialog; nothing else changes.
						dialog.dismiss();
					}

				}).cancelable(false).show();

	}
}
