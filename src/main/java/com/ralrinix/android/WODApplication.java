/*
 * Stores the application context once in onCreate, before any activity starts, so the static
 * getters can give it and the shared preferences file to code that has no Context of its own; it
 * then sets up the in-app help SDK.
 */
package com.ralrinix.android;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.helpshift.Core;
import com.helpshift.exceptions.InstallException;
import com.helpshift.support.Support;

/**
 * The application: keeps its context for the static helpers, and the "WODGlobalPrefs" preferences
 * that every screen uses. Helpshift is installed here with placeholder settings.
 */
public class WODApplication extends Application {

    private static final String PREFS_FILE = "WODGlobalPrefs";
    private static final String HELPSHIFT_API_KEY = "YOUR_HELPSHIFT_API_KEY";
    private static final String HELPSHIFT_DOMAIN = "wod.helpshift.com";
    private static final String HELPSHIFT_APP_ID = "wod_platform_20170101000000000-000000000000000";

    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        // Until this runs the static context is null, so getContext returns null and
        // getSharedPreferences would throw.
        context = getApplicationContext();

        Core.init(Support.getInstance());
        try {
            Core.install(this, HELPSHIFT_API_KEY, HELPSHIFT_DOMAIN, HELPSHIFT_APP_ID);
        } catch (InstallException e) {
            // An install failure is only logged, and the app keeps starting.
            e.printStackTrace();
        }
    }

    public static Context getContext() {
        return context;
    }

    public static SharedPreferences getSharedPreferences() {
        return context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
    }
}
