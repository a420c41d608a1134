/*
 * Contract for the web package cache: CacheManager implements it, and getInstance returns either
 * that manager or NoOpCacheStore, so callers code against this type.
 */
package com.norvarel.open.webcache.core;

import com.norvarel.open.webcache.model.CacheEntry;
import com.norvarel.open.webcache.model.DelayedCacheEntry;

import java.util.Collection;
import java.util.Set;

public interface CacheRepository {
    void removeAsync(CacheEntry entry);
    CacheEntry getEntry(String path);
    void addEntry(CacheEntry entry);
    void updateEntry(CacheEntry entry);
    void markActive(CacheEntry entry);
    void markDownloaded(CacheEntry entry);
    void scheduleRemoval(DelayedCacheEntry entry);
    void extendExpiry(DelayedCacheEntry entry);
    void persist();
    Collection<CacheEntry> getAllEntries();
    Set<String> getEntryKeys();
    /**
     * Takes a full URL, unlike getEntry, which needs the exact key.
     */
    CacheEntry matchEntry(String uri);
    boolean isEntryValid(String uri);
}
