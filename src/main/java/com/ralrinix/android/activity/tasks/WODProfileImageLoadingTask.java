package com.ralrinix.android.activity.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.ralrinix.android.WODApplication;
import com.ralrinix.android.utils.Utils;

import java.io.File;

/**
 * Loads the camera capture saved under the given file name in the cache directory and returns a
 * size-limited copy of it, or null when there is no readable image.
 */
public class WODProfileImageLoadingTask extends AsyncTask<String, String, File> {

    protected WODProfileImageLoadingTask() {
    }

    @Override
    protected File doInBackground(String... params) {
        Context context = WODApplication.getContext();
        try {
            File capture = new File(Utils.getCacheDirectory(context), params[0]);
            // The file is created empty before the camera opens; empty means nothing was taken.
            if (!capture.exists() || capture.length() == 0) {
                return null;
            }
            return Utils.getCompressedImageFromUri(capture.getAbsolutePath(), context);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
