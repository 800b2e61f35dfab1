/*
 * Writes development messages at error level under one fixed tag. The two-argument form joins its
 * parts with no separator, so ("code=", "5") logs code=5.
 */
package com.elteno.base.utils;

import android.util.Log;

/**
 * "red" lines are written at error level, so logcat shows them in red.
 */
public class Logger {

    private static final String TAG = "MStory.Dev";

    public static void print_red(String msg) {
        Log.e(TAG, msg);
    }

    public static void print_red(String msg, String detail) {
        Log.e(TAG, msg + detail);
    }
}
