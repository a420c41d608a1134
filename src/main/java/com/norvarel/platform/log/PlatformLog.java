package com.norvarel.platform.log;

import android.util.Log;

/**
 * The platform's log, written to logcat while enabled.
 */
public class PlatformLog {
    private static final String TAG = "Platform";
    private static volatile boolean enabled;

    public static void setEnabled(boolean enabled) {
        PlatformLog.enabled = enabled;
    }

    public static void log(String tag, String msg) {
        if (enabled) {
            Log.d(TAG, tag + " " + msg);
        }
    }

    public static void logException(Throwable e) {
        if (enabled) {
            Log.w(TAG, e);
        }
    }
}
