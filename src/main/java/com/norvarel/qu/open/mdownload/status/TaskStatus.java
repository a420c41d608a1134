/*
 * A plain holder of one download's state, read from other threads.
 */
package com.norvarel.qu.open.mdownload.status;

/**
 * A download's state: RUNNING, PAUSED, FAILED or SUCCESS, and its bytes so far of total.
 */
public class TaskStatus {
    public static final int RUNNING = 1003;
    public static final int PAUSED = 1004;
    public static final int FAILED = 1005;
    public static final int SUCCESS = 1006;

    /**
     * Volatile, so a reader on another thread sees each write, but the three fields are written
     * separately, not as one unit. progress and total stay 0 until the first progress event.
     */
    public volatile int status = RUNNING;
    public volatile long progress;
    public volatile long total;

    public int getStatus() {
        return status;
    }
}
