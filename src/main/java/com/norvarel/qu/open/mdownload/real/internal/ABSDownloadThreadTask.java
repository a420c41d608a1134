/*
 * Base of the workers that a download task submits; each worker downloads one FilePart and returns
 * its file from call. All workers of a task share the task's lock object, and checkPause blocks a
 * worker on it while pauseFlag is set. resume only clears the flag, so the owning task must call
 * notifyAll on that lock for a waiting worker to wake.
 */
package com.norvarel.qu.open.mdownload.real.internal;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

/**
 * A worker that downloads one part of a file. Pausing sets the flag that checkPause reads; by
 * default a paused worker waits on its task's lock until it is resumed.
 */
public abstract class ABSDownloadThreadTask implements Callable<File> {
    /**
     * Marks a meta file as written by this downloader; the progress follows it as a long.
     */
    static final byte[] MAGIC_BYTES = "QDOWN".getBytes(StandardCharsets.US_ASCII);
    static final int MAGIC_LEN = MAGIC_BYTES.length;

    protected final String mark;
    protected final String url;
    protected final FilePart filePart;
    private final Object lock;
    /**
     * Volatile, so a pause set from another thread is seen by the worker's next checkPause.
     */
    protected volatile boolean pauseFlag;

    ABSDownloadThreadTask(String mark, String url, FilePart filePart, Object lock) {
        this.mark = mark;
        this.url = url;
        this.filePart = filePart;
        this.lock = lock;
    }

    /**
     * The loop rechecks the flag after every wake, so a spurious wake or a notify while still
     * paused does not end the wait. An interrupt ends it with InterruptedException.
     */
    protected void checkPause() throws InterruptedException {
        synchronized (lock) {
            while (pauseFlag) {
                lock.wait();
            }
        }
    }

    public void pause() {
        pauseFlag = true;
    }

    /**
     * Clears the flag without notifying, so a worker already waiting stays blocked until the lock
     * is notified.
     */
    public void resume() {
        pauseFlag = false;
    }

    public boolean getPauseFlag() {
        return pauseFlag;
    }
}
