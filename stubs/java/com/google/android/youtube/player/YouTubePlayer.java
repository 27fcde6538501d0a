/*
 * A plain stand-in for the YouTube Android Player API (com.google.android.youtube.player), which
 * can't be had; no video is played. Not the real thing.
 */
package com.google.android.youtube.player;

/**
 * A player handed out by a Provider (YouTubePlayerView). Cueing a video only shows its id.
 */
public interface YouTubePlayer {

    void cueVideo(String videoId);

    /**
     * Something that can be initialised to give a player.
     */
    interface Provider {
        void initialize(String developerKey, OnInitializedListener listener);
    }

    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }
}
