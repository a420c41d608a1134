/*
 * CacheRepository that keeps nothing: every write is ignored, every lookup returns null and
 * isEntryValid returns false.
 */
package com.norvarel.open.webcache.core;

import com.norvarel.open.webcache.model.CacheEntry;
import com.norvarel.open.webcache.model.DelayedCacheEntry;

import java.util.Collection;
import java.util.Set;

public class NoOpCacheStore implements CacheRepository {

    @Override
    public void addEntry(CacheEntry entry) {

    }

    @Override
    public void updateEntry(CacheEntry entry) {

    }

    @Override
    public Collection<CacheEntry> getAllEntries() {
        // Null rather than empty, so a caller iterating the result must check for null first.
        return null;
    }

    @Override
    public Set<String> getEntryKeys() {
        return null;
    }

    @Override
    public boolean isEntryValid(String key) {
        // Every key reads as invalid.
        return false;
    }

    @Override
    public CacheEntry getEntry(String key) {
        return null;
    }

    @Override
    public CacheEntry matchEntry(String path) {
        return null;
    }

    @Override
    public void removeAsync(CacheEntry entry) {

    }

    @Override
    public void markActive(CacheEntry entry) {

    }

    @Override
    public void markDownloaded(CacheEntry entry) {

    }

    @Override
    public void scheduleRemoval(DelayedCacheEntry entry) {

    }

    @Override
    public void extendExpiry(DelayedCacheEntry entry) {

    }

    @Override
    public void persist() {

    }
}
