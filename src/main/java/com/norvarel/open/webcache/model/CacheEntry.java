/*
 * Describes one offline web package. Gson fills the annotated fields from the server's list, and
 * the unannotated flags record local progress; enabled, unzipped and state together decide
 * isAvailable. The key, prefix plus suffix, names both the package and its unzip folder, and the
 * directory getters build paths from WebCacheImpl's cache root on each call.
 */
package com.norvarel.open.webcache.model;

import com.google.gson.annotations.SerializedName;
import com.norvarel.framework.core.common.App;
import com.norvarel.open.webcache.WebCacheImpl;

/**
 * An offline package: the pages under prefix + suffix (a host and a path, such as "example.com"
 * and "/game/"), a version of them, and where it stands here. It is served once it is enabled
 * and unzipped and its state is "online" or "update". Its zip goes to h5_local_cache/zip, and it
 * unzips to h5_local_cache/<prefix><suffix>, where the web cache interceptor looks.
 */
public class CacheEntry {
    @SerializedName("package_id")
    private long packageId;
    @SerializedName("prefix")
    private String prefix;
    @SerializedName("suffix")
    private String suffix;
    /**
     * Together with the key it identifies one version of the package, and DelayedCacheEntry's
     * equality uses both.
     */
    @SerializedName("version")
    private int version;
    @SerializedName("state")
    private String state;
    @SerializedName("type")
    private int type;
    @SerializedName("priority")
    private int priority;
    @SerializedName("expire_time")
    private long expireTime;
    @SerializedName("persisted")
    private boolean persisted;
    @SerializedName("offline_enabled")
    private boolean offlineEnabled;
    @SerializedName("file_name")
    private String fileName;
    @SerializedName("size")
    private long size;
    /**
     * Local flags changed only through setters; for example, FullPackageCallback sets enabled and
     * unzipped after a successful unzip.
     */
    private boolean enabled;
    private boolean unzipped;
    private boolean active;
    private boolean pending;
    private long downloadTime;

    public String getKey() {
        // "example.com" and "/game/" give "example.com/game/" with no separator added, so entries
        // with the same key share one unzip folder.
        return prefix + suffix;
    }

    public long getPackageId() {
        return packageId;
    }

    public String getPrefix() {
        return prefix;
    }

    public String getSuffix() {
        return suffix;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    /**
     * The state the registry takes when this entry is marked active.
     */
    public String getActiveState() {
        return state;
    }

    /**
     * Whether the registry's package may be served, by the server's word, when it is found again
     * in the server's list.
     */
    public boolean getDownloadState() {
        return offlineEnabled;
    }

    /**
     * The state the registry takes while the package's files are removed.
     */
    public String getRemovalState() {
        return "remove";
    }

    public int getType() {
        return type;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public boolean isPersisted() {
        return persisted;
    }

    public boolean isOfflineEnabled() {
        return offlineEnabled;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setUnzipped(boolean unzipped) {
        this.unzipped = unzipped;
    }

    public void setPending(boolean pending) {
        this.pending = pending;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setDownloadTime(long downloadTime) {
        this.downloadTime = downloadTime;
    }

    public boolean isAvailable() {
        // All three must hold: an enabled, unzipped entry in state "remove" is not served, and
        // neither is an "online" entry that is still zipped.
        return enabled && unzipped && ("online".equals(state) || "update".equals(state));
    }

    public String getFileName() {
        return fileName;
    }

    public String getZipName() {
        // Returns the same value as getFileName; the zip is stored under the server's file name.
        return getFileName();
    }

    /**
     * Where the zip is downloaded.
     */
    public String getDir() {
        // Every entry shares this one zip folder, so zips are told apart only by their file names.
        return WebCacheImpl.getCacheDir(App.get(), "zip");
    }

    public String getDownloadDir() {
        // Returns the same folder as getDir.
        return getDir();
    }

    /**
     * Where the zip unzips.
     */
    public String getUnzipPath() {
        // Computed on each call from App.get(), so no path is stored with the entry.
        return WebCacheImpl.getCacheDir(App.get(), getKey());
    }

    public String getRootDir() {
        // Returns the same path as getUnzipPath.
        return getUnzipPath();
    }
}
