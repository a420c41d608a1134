/*
 * Runnable that CacheManager.scheduleRemoval hands to the ThreadUtil executor; running it calls
 * the static deleteDelayed, which deletes the entry's unpacked directory if present.
 */
package com.norvarel.open.webcache.core;

import com.norvarel.open.webcache.model.DelayedCacheEntry;

/*
 * Helper class for a lambda
 */
final class RemoveDelayedTask implements Runnable {
    private final DelayedCacheEntry entry;

    private RemoveDelayedTask(DelayedCacheEntry entry) {
        this.entry = entry;
    }

    public static Runnable create(DelayedCacheEntry entry) {
        return new RemoveDelayedTask(entry);
    }

    @Override
    public void run() {
        CacheManager.deleteDelayed(entry);
    }
}
