/*
 * Sends an error message and its throwable to the Android log at error level, under one fixed tag.
 */
package com.moengage.core;

import android.util.Log;

/**
 * Writes the core's error messages to the Android log.
 */
public class Logger {
    private static final String TAG = "Core";

    public static void e(String message, Throwable throwable) {
        Log.e(TAG, message, throwable);
    }
}
