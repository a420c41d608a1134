package com.norvarel.framework.http.model;

import com.norvarel.framework.http.dispatcher.HttpDispatcher;

/**
 * Bytes so far of total (-1 unknown), progress in percent, and whether the transfer is done.
 */
public class ProgressUpdateEvent {
    public final long bytes;
    public final long total;
    public final int progress;
    public final boolean done;

    public ProgressUpdateEvent(long bytes, long total, boolean done) {
        this.bytes = bytes;
        this.total = total;
        this.done = done;
        this.progress = total > 0 ? (int) (bytes * 100 / total) : done ? 100 : 0;
    }

    /**
     * Hands the event to the progress listeners of HttpDispatcher.
     */
    public void post() {
        HttpDispatcher.getInstance().post(this);
    }
}
