/*
 * Writes plug-in debug, info and error lines to android.util.Log under one fixed tag.
 */
package com.valtavik.utils;

/**
 * Plug-in log: every line goes to android.util.Log under the tag "Unity", where Unity's own log
 * lines are.
 */
public class Log {
    /**
     * UnityTest finds the plug-in's output by this tag.
     */
    private static final String TAG = "Unity";

    public static void d(String message) {
        android.util.Log.d(TAG, message);
    }

    public static void i(String message) {
        android.util.Log.i(TAG, message);
    }

    public static void e(String message) {
        android.util.Log.e(TAG, message);
    }
}
