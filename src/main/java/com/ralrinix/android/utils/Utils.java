package com.ralrinix.android.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.helpshift.Core;
import com.ralrinix.android.activity.LoginActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Shared helpers of the screens: error dialogs, the invalid-token path, dates and images.
 */
public class Utils {

    /**
     * The form of workout_date that the server takes: UTC.
     */
    private static final String SERVER_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    private static final int MAX_IMAGE_SIZE = 1024;

    /**
     * Shows the message in a dialog with an OK button.
     */
    public static void error(String title, String message, Context context) {
        new MaterialDialog.Builder(context)
                .title(title)
                .content(message)
                .positiveText("OK")
                .show();
    }

    /**
     * Shows the message, and closes the screen when it is dismissed.
     */
    public static void showErrorAndClose(String title, String message, final Activity activity) {
        new MaterialDialog.Builder(activity)
                .title(title)
                .content(message)
                .positiveText("OK")
                .cancelable(false)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        activity.finish();
                    }
                })
                .show();
    }

    /**
     * The invalid-token path: ends the session, closes the open screens by the "ACTION_LOGOUT"
     * broadcast and opens the login screen.
     */
    public static void handleFailure(Context context, SharedPreferences pref) {
        endSession(pref);
        context.sendBroadcast(new Intent("ACTION_LOGOUT"));
        Intent intent = new Intent(context, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Ends the session, for a logout and for an invalid token.
     */
    public static void endSession(SharedPreferences pref) {
        // Clears the stored session and location keys. FIRSTLAUNCH is written as
        // false rather than removed; apply() saves in the background.
        SharedPreferences.Editor prefEdit = pref.edit();

        prefEdit.remove("TOKEN");
        prefEdit.remove("USERNAME");
        prefEdit.remove("USERID");
        prefEdit.remove("IMAGE_URL");
        prefEdit.remove("LOCATIONS");
        prefEdit.remove("isFromSocialLogin");
        prefEdit.remove("LocationID");
        prefEdit.remove("LocationName");
        prefEdit.remove("WorkoutUrl");
        prefEdit.remove("QR_IMAGE");
        prefEdit.remove("Position");
        prefEdit.putBoolean("FIRSTLAUNCH", false);
        prefEdit.apply();

        // The Helpshift user session is cleared as well.
        Core.logout();
    }

    /**
     * The current time in UTC, in the form the server takes.
     */
    public static String convertLocalTimeToUTC() {
        SimpleDateFormat format = new SimpleDateFormat(SERVER_DATE_FORMAT, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    /**
     * Turns a date's text (as Date.toString() gives it) into the day shown to the user, or returns
     * it unchanged when it can't be read.
     */
    public static String utcToConvertLocalTime(String date, Context context) {
        try {
            Date parsed = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.US).parse(date);
            return new SimpleDateFormat("dd MMM yyyy", Locale.getDefault()).format(parsed);
        } catch (ParseException e) {
            return date;
        }
    }

    /**
     * The numbers 1 to count in a random order.
     */
    public static ArrayList<Integer> getRandomArrayNumbers(int count) {
        ArrayList<Integer> numbers = new ArrayList<>();
        for (int i = 1; i <= count; i++) {
            numbers.add(i);
        }
        Collections.shuffle(numbers);
        return numbers;
    }

    public static File getCacheDirectory(Context context) {
        return context.getCacheDir();
    }

    /**
     * Decodes the image behind the uri, scaled down to about the given size.
     */
    public static Bitmap getBitmapFromUri(Uri uri, Context context, int width, int height) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        InputStream in = context.getContentResolver().openInputStream(uri);
        try {
            BitmapFactory.decodeStream(in, null, options);
        } finally {
            if (in != null) {
                in.close();
            }
        }
        options.inSampleSize = sampleSize(options, width, height);
        options.inJustDecodeBounds = false;
        in = context.getContentResolver().openInputStream(uri);
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            if (in != null) {
                in.close();
            }
        }
    }

    /**
     * Writes a JPEG copy of the image file at path, at most MAX_IMAGE_SIZE pixels a side, to the
     * cache directory, and returns it.
     */
    public static File getCompressedImageFromUri(String path, Context context) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = sampleSize(options, MAX_IMAGE_SIZE, MAX_IMAGE_SIZE);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            throw new IOException("Not an image: " + path);
        }
        File compressed = new File(getCacheDirectory(context), "upload_" + System.currentTimeMillis() + ".jpg");
        OutputStream out = new FileOutputStream(compressed);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        } finally {
            out.close();
        }
        return compressed;
    }

    private static int sampleSize(BitmapFactory.Options options, int width, int height) {
        int sampleSize = 1;
        while (width > 0 && height > 0
                && (options.outWidth / (sampleSize * 2) >= width || options.outHeight / (sampleSize * 2) >= height)) {
            sampleSize *= 2;
        }
        return sampleSize;
    }
}
