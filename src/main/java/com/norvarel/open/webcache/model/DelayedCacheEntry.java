/*
 * Adds the download details and one retry flag to a CacheEntry. Equality is by key and version
 * only, so entries that differ only in url or md5 count as the same.
 */
package com.norvarel.open.webcache.model;

import com.google.gson.annotations.SerializedName;

/**
 * A package the update server answered: where to download it (url, md5; callback_type 1 is a
 * diff against the version here), and whether its state changed. It is retried once.
 */
public class DelayedCacheEntry extends CacheEntry {
    @SerializedName("url")
    private String url;
    @SerializedName("md5")
    private String md5;
    @SerializedName("callback_type")
    private int callbackType;
    @SerializedName("state_change")
    private boolean stateChange;
    private long deleteTime;
    /**
     * Transient, so Gson leaves it out and a reloaded entry starts with its retry unused.
     */
    private transient boolean retried;

    public boolean hasStateChange() {
        return stateChange;
    }

    public String getUrl() {
        return url;
    }

    public String getMd5() {
        return md5;
    }

    public int getCallbackType() {
        return callbackType;
    }

    public boolean isUpdate() {
        return "update".equals(getState());
    }

    public void setUpdateType(String state) {
        setState(state);
    }

    public void disableDiff() {
        // Turns the diff off by setting 0, a value other than the diff's 1.
        callbackType = 0;
    }

    public void setDeleteTime(long deleteTime) {
        this.deleteTime = deleteTime;
    }

    public boolean hasRetried() {
        return retried;
    }

    public void incrementRetry() {
        // All four markers set the same flag, so using the retry for an unzip also uses it up for
        // a patch or a download.
        retried = true;
    }

    public void markUnzipRetry() {
        retried = true;
    }

    public void markPatchRetry() {
        retried = true;
    }

    public void resetRetry() {
        retried = false;
    }

    @Override
    public boolean equals(Object o) {
        // A plain CacheEntry is never equal to this, even with the same key and version.
        return o instanceof DelayedCacheEntry && getKey().equals(((DelayedCacheEntry) o).getKey())
                && getVersion() == ((DelayedCacheEntry) o).getVersion();
    }

    @Override
    public int hashCode() {
        return getKey().hashCode() * 31 + getVersion();
    }
}
