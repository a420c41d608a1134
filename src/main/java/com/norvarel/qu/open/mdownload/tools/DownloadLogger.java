/*
 * Writes a debug line to the Android log under the given tag.
 */
package com.norvarel.qu.open.mdownload.tools;

import android.util.Log;

public class DownloadLogger {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
