/*
 * Writes info and debug lines under one tag, and only while GameConfigs.LOG is true, so logging is
 * switched in one place.
 */
package com.selnorio.plugin.utils;

import android.util.Log;

public class GameLog {
    private static final String TAG = "GameSDK";

    public static void log_i(String msg) {
        if (GameConfigs.LOG) {
            Log.i(TAG, msg);
        }
    }

    public static void log_d(String msg) {
        if (GameConfigs.LOG) {
            Log.d(TAG, msg);
        }
    }
}
