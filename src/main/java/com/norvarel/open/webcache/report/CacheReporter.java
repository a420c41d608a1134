package com.norvarel.open.webcache.report;

import com.norvarel.open.webcache.model.CacheEntry;
import com.norvarel.platform.datatracker.DataTracker;

import java.util.HashMap;

/**
 * The web cache's steps, reported as cmd events of topic "webcache" with the package's key and
 * version.
 */
public class CacheReporter {
    private static final CacheReporter INSTANCE = new CacheReporter();

    public static CacheReporter getInstance() {
        return INSTANCE;
    }

    private void report(String action, CacheEntry entry, String name, Object value) {
        HashMap<String, Object> info = new HashMap<>();
        if (entry != null) {
            info.put("key", entry.getKey());
            info.put("version", entry.getVersion());
        }
        if (name != null) {
            info.put(name, value);
        }
        DataTracker.newCmdEvent().topic("webcache").action(action).map(info).track();
    }

    public void reportDownload(CacheEntry entry) {
        report("download", entry, null, null);
    }

    public void reportDownloadError(CacheEntry entry, String error) {
        report("download_error", entry, "error", error);
    }

    public void reportDownloadTime(CacheEntry entry, long time) {
        report("download_time", entry, "time", time);
    }

    public void reportDeleteSuccess(CacheEntry entry, String reason, String kind) {
        report("delete_" + kind, entry, "reason", reason);
    }

    public void reportDeleteFail(CacheEntry entry, String reason, String kind) {
        report("delete_" + kind + "_fail", entry, "reason", reason);
    }

    public void reportUnzipSuccess(CacheEntry entry, long time) {
        report("unzip", entry, "time", time);
    }

    public void reportUnzipFail(CacheEntry entry, String error) {
        report("unzip_fail", entry, "error", error);
    }

    public void reportPatchSuccess(CacheEntry entry, long time) {
        report("patch", entry, "time", time);
    }

    public void reportPatchFail(CacheEntry entry, String error) {
        report("patch_fail", entry, "error", error);
    }

    public void reportDiffFallback(CacheEntry entry) {
        report("diff_fallback", entry, null, null);
    }
}
