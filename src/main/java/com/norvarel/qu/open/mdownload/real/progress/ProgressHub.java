/*
 * Keeps one byte counter per running download, by mark, and the bytes from all workers of a
 * download add into it. addDownloading must come before the workers publish, because publish drops
 * bytes for a mark it does not know. removeDownloading ends the count.
 */
package com.norvarel.qu.open.mdownload.real.progress;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Sums the bytes each running download's workers report and passes the total on.
 */
public class ProgressHub {
    private static final Map<String, Entry> downloading = new ConcurrentHashMap<>();

    private static class Entry {
        final long total;
        final IProgressCallback callback;
        long down;

        Entry(long total, IProgressCallback callback) {
            this.total = total;
            this.callback = callback;
        }
    }

    /**
     * Starts counting a download from zero.
     */
    public static void addDownloading(String mark, long total, IProgressCallback callback) {
        // A second call for the same mark replaces the entry, so the count starts again from zero.
        downloading.put(mark, new Entry(total, callback));
    }

    public static void removeDownloading(String mark) {
        downloading.remove(mark);
    }

    /**
     * Adds bytes to the download's count; done reports it complete.
     */
    public static void publish(String mark, long bytes, boolean done) {
        Entry entry = downloading.get(mark);
        if (entry == null) {
            return;
        }
        long down;
        synchronized (entry) {
            // done with a known total sets the count to that total; otherwise the bytes are added.
            // Example: with a total of 1000, publishes of 300 and 400 give 700, and then a done
            // publish gives 1000. With a total of 0, done only adds its bytes.
            entry.down = done && entry.total > 0 ? entry.total : entry.down + bytes;
            down = entry.down;
        }
        // The callback runs outside the lock, with the value read under it.
        entry.callback.on(down, entry.total);
    }
}
