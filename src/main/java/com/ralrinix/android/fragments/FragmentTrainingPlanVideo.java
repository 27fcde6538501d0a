/*
 * Shows a YouTube thumbnail for the video URL passed in the arguments under "videoUrl", and opens
 * YouTubeVideoPlayerActivity with the video's ID when tapped. The thumbnail callback and the click
 * listener extract that ID with the same regular expression. The loader handed over on successful
 * initialization is kept in a map so that onDestroyView can release it.
 */
package com.ralrinix.android.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralrinix.android.R;
import com.ralrinix.android.activity.YouTubeVideoPlayerActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubeThumbnailLoader;
import com.google.android.youtube.player.YouTubeThumbnailView;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FragmentTrainingPlanVideo extends Fragment {

	private static final String TEXT_FRAGMENT = "TEXT_FRAGMENT";
	private FragmentActivity myContext;
	private String videoUrl;
	private Map<YouTubeThumbnailView, YouTubeThumbnailLoader> thumbnailViewToLoaderMap = null;

	public FragmentTrainingPlanVideo newInstance(String text) {

		FragmentTrainingPlanVideo mFragment = new FragmentTrainingPlanVideo();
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

		View rootView = inflater.inflate(
				R.layout.fragment_training_plan_video_player, container, false);

		// Must be assigned before initialize and the click listener are wired up, because both
		// callbacks read this field.
		videoUrl = getArguments().getString("videoUrl");

		YouTubeThumbnailView youTubeThumbnailView = (YouTubeThumbnailView) rootView
				.findViewById(R.id.youtube_view);

		youTubeThumbnailView.initialize("YOUR_YOUTUBE_API_KEY", new YouTubeThumbnailView.OnInitializedListener() {

					@Override
					public void onInitializationSuccess(
							YouTubeThumbnailView youTubeThumbnailView, final YouTubeThumbnailLoader youTubeThumbnailLoader) {
						// The lookbehinds match after "v=", "v/" or "youtu.be/" without consuming
						// them, so group() returns only the ID. For a URL ending in
						// "watch?v=ab_C-9&t=30" the run stops at "&" and yields "ab_C-9". Only the
						// first match is used.
						String pattern = "(?<=(v=|v/))([-a-zA-Z0-9_]+)|(?<=youtu\\.be/)([-a-zA-Z0-9_]+)";
						Pattern compiledPattern;
						Matcher matcher;
						compiledPattern = Pattern.compile(pattern);
						matcher = compiledPattern.matcher(videoUrl);
						// The loader is kept for release even when no match sets a video.
						thumbnailViewToLoaderMap = new HashMap<YouTubeThumbnailView, YouTubeThumbnailLoader>();
						thumbnailViewToLoaderMap.put(youTubeThumbnailView, youTubeThumbnailLoader);
						// With no match the loader is given no video, so no thumbnail is loaded.
						if (matcher.find()) {
							youTubeThumbnailLoader.setVideo(matcher.group());
						}
					}

					// Failure is ignored: no loader is kept and the map stays null, so
					// onDestroyView releases nothing.
					@Override
					public void onInitializationFailure(
							YouTubeThumbnailView youTubeThumbnailView,
							YouTubeInitializationResult youTubeInitializationResult) {

					}
				});

		youTubeThumbnailView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				String pattern = "(?<=(v=|v/))([-a-zA-Z0-9_]+)|(?<=youtu\\.be/)([-a-zA-Z0-9_]+)";
				Pattern compiledPattern;
				Matcher matcher;
				compiledPattern = Pattern.compile(pattern);
				matcher = compiledPattern.matcher(videoUrl);
				// A URL without a recognizable ID makes the tap do nothing.
				if(matcher.find())
	         	{
				Intent youTubePlayerIntent = new Intent( FragmentTrainingPlanVideo.this.getActivity(), YouTubeVideoPlayerActivity.class);
				// The player activity receives the ID in the "VIDEOID" extra.
				youTubePlayerIntent.putExtra("VIDEOID", matcher.group());
	        	myContext.startActivity(youTubePlayerIntent);
	         	}
			}
		});

		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The map is only created once a thumbnail loader was set up successfully
		if (thumbnailViewToLoaderMap != null) {
			for (YouTubeThumbnailLoader loader : thumbnailViewToLoaderMap.values()) {
				loader.release();
			}
		}
	}
}
