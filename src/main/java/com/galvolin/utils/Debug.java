/*
 * Thin wrappers over android.util.Log; the overloads without a tag use "Galvolin". Messages pass
 * through String.valueOf, so a null message logs as "null" instead of failing.
 */
package com.galvolin.utils;

import android.util.Log;

public class Debug {

    private static final String TAG = "Galvolin";

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String msg) {
        i(TAG, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void w(String msg) {
        w(TAG, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void w(Throwable t) {
        Log.w(TAG, t);
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(Throwable t) {
        // Logs the throwable's message with its stack trace; a throwable with no message logs
        // "null".
        Log.e(TAG, String.valueOf(t.getMessage()), t);
    }
}
