package com.norvarel.open.webcache.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The package server's answer: the packages to download or change.
 */
public class UpdateResponse {
    @SerializedName("updates")
    private List<DelayedCacheEntry> updates;

    public List<DelayedCacheEntry> getUpdates() {
        return updates;
    }
}
