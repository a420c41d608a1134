package com.norvarel.open.webcache.core;

import com.norvarel.open.webcache.model.Pkg;
import com.norvarel.open.webcache.model.PkgWrapper;

import java.util.Collection;
import java.util.Set;

/**
 * Implemented by CacheManager and by the no-op store that getInstance() returns before init.
 */
public interface CacheRepository {
    void removeAsync(Pkg entry);
    Pkg getEntry(String path);
    void addEntry(Pkg entry);
    void updateEntry(Pkg entry);
    void markActive(Pkg entry);
    void markDownloaded(Pkg entry);
    void scheduleRemoval(PkgWrapper entry);
    void extendExpiry(PkgWrapper entry);
    void persist();
    Collection<Pkg> getAllEntries();
    Set<String> getEntryKeys();
    Pkg matchEntry(String uri);
    boolean isEntryValid(String uri);
}
