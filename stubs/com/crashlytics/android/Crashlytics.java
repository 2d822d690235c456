package com.crashlytics.android;

import android.util.Log;

/**
 * Stand-in for Crashlytics crash reporting (not served by the registry): it only logs what it is given.
 */
public class Crashlytics {
    private static final String TAG = "Crashlytics";

    public static void log(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void logException(Throwable t) {
        Log.w(TAG, "logException", t);
    }
}
