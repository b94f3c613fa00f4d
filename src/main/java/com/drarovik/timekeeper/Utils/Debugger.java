package com.drarovik.timekeeper.Utils;

import android.util.Log;

/**
 * One place for the app's diagnostics: logD goes to the Android log under one tag, printO to
 * standard output.
 */
public class Debugger {
    private static final String TAG = "Timekeeper";

    public static void logD(String message) {
        Log.d(TAG, message);
    }

    public static void printO(String message) {
        System.out.println(message);
    }
}
