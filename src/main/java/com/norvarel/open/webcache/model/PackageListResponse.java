package com.norvarel.open.webcache.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The configuration server's package list.
 */
public class PackageListResponse {
    @SerializedName("entries")
    private List<CacheEntry> entries;

    public List<CacheEntry> getEntries() {
        return entries;
    }
}
