/*
 * Base for handlers that take a downloaded zip and unpack it into the cache directory. Subclasses
 * implement handleDownload and call unzipWithRetry. That method unpacks through ZipUtils, reports
 * each outcome through CacheReporter against the task field, and tries again on failure. The task
 * must be assigned before use: without it unzip skips reporting and unzipWithRetry does nothing.
 */
package com.norvarel.open.webcache.core.callback;

import com.norvarel.framework.core.utils.ZipUtils;
import com.norvarel.open.webcache.core.CacheManager;
import com.norvarel.open.webcache.model.DelayedCacheEntry;
import com.norvarel.open.webcache.report.CacheReporter;
import com.norvarel.platform.log.LogUtils;

import java.io.File;

public abstract class DownloadCallback {
    protected static final String TAG = DownloadCallback.class.getSimpleName();
    /**
     * Set by the caller before handleDownload; its hasRetried flag decides whether a failed step
     * is tried again.
     */
    public DelayedCacheEntry task;

    /**
     * Returns false rather than throwing when the zip is missing or any Throwable occurs. The
     * target directory is created before extraction, and the reported duration runs from before
     * the existence check to after extraction.
     */
    protected boolean unzip(String zipFilePath, String unzipFilePath) {
        boolean success;
        try {
            long unZipStartTime = System.currentTimeMillis();
            File downloadFile = new File(zipFilePath);
            if (!downloadFile.exists()) {
                success = false;
            } else {
                File unzipFile = new File(unzipFilePath);
                if (!unzipFile.exists()) {
                    unzipFile.mkdirs();
                }
                success = ZipUtils.unzip(downloadFile.getAbsolutePath(), unzipFile.getAbsolutePath());
            }
            if (success) {
                if (task != null) {
                    long unZipEndTime = System.currentTimeMillis();
                    long totalTimeSpent = unZipEndTime - unZipStartTime;
                    CacheReporter.getInstance().reportUnzipSuccess(task, totalTimeSpent);//解压成功的埋点
                }
                LogUtils.d(TAG, "download callback zipPath = " + zipFilePath + " unzipFilePath = " + unzipFilePath + " zip success");
            } else {
                if (task != null) {
                    CacheReporter.getInstance().reportUnzipFail(task, "解压失败;zipPath = " + zipFilePath + " unzipFilePath = " + unzipFilePath);//解压失败的埋点
                }
                LogUtils.d(TAG, "download callback zipPath = " + zipFilePath + " unzipFilePath = " + unzipFilePath + " zip failed");
            }
        } catch (Throwable e) {
            if (task != null) {
                CacheReporter.getInstance().reportUnzipFail(task, "解压失败;zipPath = " + zipFilePath + " unzipFilePath = " + unzipFilePath + "; e: " + e.toString());//解压失败的埋点
            }
            success = false;
            LogUtils.d(TAG, "download callback zipPath = " + zipFilePath + " unzipFilePath = " + unzipFilePath + " zip failed 2222");
        }
        return success;
    }

    /**
     * With no task it returns false without unzipping. A failed unzip is retried by recursion for
     * as long as hasRetried reports false after markUnzipRetry. When that check passes, the task
     * is still registered through addEntry and false is returned.
     */
    protected boolean unzipWithRetry(String zipFilePath, String unzipFilePath) {
        boolean success = false;
        if (task != null) {
            boolean unzipped = unzip(zipFilePath, unzipFilePath);
            if (unzipped) {
                success = true;
            } else {
                boolean hasRetry = task.hasRetried();
                if (!hasRetry) {
                    task.markUnzipRetry();
                    success = unzipWithRetry(zipFilePath, unzipFilePath);
                } else {
                    CacheManager.getInstance().addEntry(task);
                }
            }
        }
        return success;
    }

    public abstract void handleDownload(String zipFilePath, String unzipFilePath);
}
