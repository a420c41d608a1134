package com.norvarel.platform.datatracker.utils;

import android.util.Log;

import com.norvarel.platform.datatracker.DataTracker;

/**
 * The tracker's log: debug lines in debug mode, errors always.
 */
public class TrackerLog {

    public static void d(String tag, String msg) {
        if (DataTracker.isDebug()) {
            Log.d(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
