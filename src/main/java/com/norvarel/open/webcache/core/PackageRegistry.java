/*
 * Holds cache entries keyed by prefix plus suffix, e.g. "a/" and "b" give "a/b", in a map that
 * Gson reads and writes under the name versionMap. The first put creates the map. Until then, and
 * while the map is empty, every update and remove does nothing and lookups return null. Updates
 * change the stored entry found by key; the argument only supplies the key and the new values.
 */
package com.norvarel.open.webcache.core;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.norvarel.open.webcache.model.CacheEntry;

import java.util.Collection;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class PackageRegistry {


    @SerializedName("versionMap")
    private ConcurrentHashMap<String, CacheEntry> versionMap;

    public Collection<CacheEntry> getAll() {
        // Returns the map's live values view, or null before the first put.
        return versionMap == null ? null : versionMap.values();
    }

    public CacheEntry get(String key) {
        // A missing key or a missing map gives null.
        return versionMap != null && versionMap.get(key) instanceof CacheEntry ?
                versionMap.get(key) : null;
    }

    public void remove(CacheEntry entry) {
        if (isValid(entry)) {
            String key = entry.getPrefix() + entry.getSuffix();
            if (versionMap.containsKey(key)) {
                versionMap.remove(key);
            }
        }
    }

    /**
     * Entries with an empty prefix or suffix are never stored. A later put with the same key
     * replaces the earlier entry.
     */
    public void put(final CacheEntry entry) {
        if (entry != null &&
                !TextUtils.isEmpty(entry.getPrefix()) &&
                !TextUtils.isEmpty(entry.getSuffix())) {
            if (versionMap == null) {
                versionMap = new ConcurrentHashMap<>();
            }
            String key = entry.getPrefix() + entry.getSuffix();
            versionMap.put(key, entry);
        }
    }

    public void updateSize(CacheEntry entry, long size) {
        if (isValid(entry)) {
            String key = entry.getPrefix() + entry.getSuffix();
            if (versionMap.containsKey(key)) {
                // Recording the size also clears the pending flag.
                versionMap.get(key).setSize(size);
                versionMap.get(key).setPending(false);
            }
        }
    }

    public void updateState(CacheEntry entry, String state) {
        if (isValid(entry)) {
            String key = entry.getPrefix() + entry.getSuffix();
            if (versionMap.containsKey(key)) {
                versionMap.get(key).setState(state);
            }
        }
    }

    public void updateEnabled(CacheEntry entry, boolean entryEnabled) {
        if (isValid(entry)) {
            String key = entry.getPrefix() + entry.getSuffix();
            if (versionMap.containsKey(key)) {
                versionMap.get(key).setEnabled(entryEnabled);
            }
        }
    }

    public void markOnline(CacheEntry entry) {
        if (isValid(entry)) {
            String key = entry.getPrefix() + entry.getSuffix();
            if (versionMap.containsKey(key)) {
                // Sets pending and copies the argument's version onto the stored entry; updateSize
                // clears pending again.
                versionMap.get(key).setPending(true);
                versionMap.get(key).setVersion(entry.getVersion());
            }
        }
    }

    public Set<String> keys() {
        return versionMap == null ? null : versionMap.keySet();
    }

    /**
     * Shared guard for the keyed updates and remove; it also fails for an empty map.
     */
    private boolean isValid(CacheEntry entry) {
        return entry != null
                && !TextUtils.isEmpty(entry.getPrefix())
                && !TextUtils.isEmpty(entry.getSuffix())
                && versionMap != null
                && !versionMap.isEmpty();
    }
}
