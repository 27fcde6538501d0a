/*
 * A plain stand-in for the YouTube Android Player API (com.google.android.youtube.player), which
 * can't be had; no video is played. Not the real thing.
 */
package com.google.android.youtube.player;

/**
 * Why an initialisation failed. The stand-in never fails, so no reason is ever given.
 */
public enum YouTubeInitializationResult {
}
