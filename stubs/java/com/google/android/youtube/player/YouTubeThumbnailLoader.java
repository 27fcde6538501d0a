/*
 * A plain stand-in for the YouTube Android Player API (com.google.android.youtube.player), which
 * can't be had; no video is played. Not the real thing: no thumbnail is fetched.
 */
package com.google.android.youtube.player;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

/**
 * Puts a placeholder for a video into its thumbnail view: a dark grey box with the video id in
 * white, and the id in the content description.
 */
public class YouTubeThumbnailLoader {

    private YouTubeThumbnailView view;

    YouTubeThumbnailLoader(YouTubeThumbnailView view) {
        this.view = view;
    }

    public void setVideo(String videoId) {
        if (view != null) {
            view.setImageDrawable(new VideoIdDrawable(videoId));
            view.setContentDescription("YouTube video " + videoId);
        }
    }

    /**
     * Detaches the loader from its view; later setVideo calls do nothing.
     */
    public void release() {
        view = null;
    }

    /**
     * Fills its bounds with dark grey and writes the video id centred in white.
     */
    private static class VideoIdDrawable extends Drawable {
        private final String text;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        VideoIdDrawable(String videoId) {
            text = "\u25B6 " + videoId;
            paint.setTextSize(40);
            paint.setTextAlign(Paint.Align.CENTER);
        }

        @Override
        public void draw(Canvas canvas) {
            canvas.drawColor(Color.parseColor("#424242"));
            paint.setColor(Color.WHITE);
            canvas.drawText(text, getBounds().exactCenterX(), getBounds().exactCenterY(), paint);
        }

        @Override
        public void setAlpha(int alpha) {
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
        }

        @Override
        public int getOpacity() {
            return PixelFormat.OPAQUE;
        }
    }
}
