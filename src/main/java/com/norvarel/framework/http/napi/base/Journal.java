/*
 * Records millisecond timestamps from SystemClock.elapsedRealtime, which counts from boot and
 * ignores wall-clock changes, at each stage of one request. OkHttpEngine calls the marks in the
 * order start, thread start, call start, call end, end; only start and end are exposed through
 * Timing, and any mark never called stays 0.
 */
package com.norvarel.framework.http.napi.base;

import android.os.SystemClock;

import com.norvarel.framework.http.napi.Timing;

public class Journal implements Timing {

    private long threadStartTime;

    private long callStartTime;

    private long callEndTime;

    private long endTime;

    private static long now() {
        return SystemClock.elapsedRealtime();
    }

    private long startTime;

    public void markStart() {
        startTime = now();
    }

    public void markThreadStart() {
        threadStartTime = now();
    }

    public void markCallStart() {callStartTime = now();}

    public void markCallEnd() {callEndTime = now();}

    public void markEnd() {
        endTime = now();
    }

    @Override
    public long getStartTime() {
        return startTime;
    }

    @Override
    public long getEndTime() {
        return endTime;
    }
}
