/*
 * Writes one line per outcome under the tag QDownReport: an info line for success, or a warning
 * with the error's stack for failure.
 */
package com.norvarel.qu.open.mdownload.tools;

import android.util.Log;

/**
 * Logs the end of each synchronous download: its URL, and the root error when it failed.
 */
public class ReportLogger {

    public static void addLog(String url, String extra, Throwable error) {
        if (error == null) {
            // extra follows the URL after a space and is left out when null.
            Log.i("QDownReport", "done " + url + (extra == null ? "" : " " + extra));
        } else {
            Log.w("QDownReport", "failed " + url + (extra == null ? "" : " " + extra), error);
        }
    }
}
