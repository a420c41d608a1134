/*
 * Runnable that CacheManager.removeAsync hands to the ThreadUtil executor. It keeps the manager so
 * that removeEntry, which deletes the directory and updates the registry, runs off the calling
 * thread.
 */
package com.norvarel.open.webcache.core;

import com.norvarel.open.webcache.model.CacheEntry;

/*
 * Helper class for a lambda
 */
final class RemoveEntryTask implements Runnable {
    private final CacheManager owner;
    private final CacheEntry entry;
    private RemoveEntryTask(CacheManager owner, CacheEntry entry) {
        this.owner = owner;
        this.entry = entry;
    }

    public static Runnable create(CacheManager owner, CacheEntry entry) {
        return new RemoveEntryTask(owner, entry);
    }

    @Override
    public void run() {
        owner.removeEntry(entry);
    }
}
