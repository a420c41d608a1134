/*
 * Writes to logcat under the fixed tag Framework; debug and d both log at debug level, log is
 * verbose, and e puts its own tag in front of the message.
 */
package com.norvarel.framework.core.log;

import android.util.Log;

/**
 * The framework's log, written to logcat under one tag.
 */
public class Logger {
    private static final String TAG = "Framework";

    public static void info(String msg) {
        Log.i(TAG, msg);
    }

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(TAG, tag + ": " + msg);
    }

    public static void log(String msg) {
        Log.v(TAG, msg);
    }
}
