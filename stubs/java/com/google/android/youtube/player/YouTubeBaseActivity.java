/*
 * A plain stand-in for the YouTube Android Player API (com.google.android.youtube.player), which
 * can't be had; no video is played. Not the real thing.
 */
package com.google.android.youtube.player;

import android.app.Activity;

/**
 * The activity a YouTubePlayerView must live in. The stand-in adds nothing to Activity.
 */
public class YouTubeBaseActivity extends Activity {
}
