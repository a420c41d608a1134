/*
 * Runs package downloads one at a time. download starts a task at once when the manager is idle
 * and otherwise queues it, and each finished task pulls the next from the queue. Results come back
 * through DownloadListener, and every failure path calls onComplete first to free the slot. It
 * then calls onError or onFinish, which either retry once or hand the task to installPackage. The
 * counters and lastStartTime describe the current batch and are reset once the queue drains.
 */
package com.norvarel.open.webcache.core;

import android.text.TextUtils;

import com.norvarel.framework.core.utils.ThreadUtil;
import com.norvarel.framework.http.RequestUtils;
import com.norvarel.open.webcache.model.CacheEntry;
import com.norvarel.open.webcache.model.DelayedCacheEntry;
import com.norvarel.open.webcache.report.CacheReporter;
import com.norvarel.platform.log.LogUtils;

import java.io.File;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;

public class DownloadManager {

    static final String TAG = DownloadManager.class.getSimpleName();

    private static class InstanceHolder {
        private static DownloadManager INSTANCE = new DownloadManager();
    }

    /**
     * Batch counters, incremented by DownloadResultCallback and by the catch in downloadFile, and
     * cleared by next when the queue is empty.
     */
    AtomicInteger successCount = new AtomicInteger();
    AtomicInteger failCount = new AtomicInteger();

    /**
     * Non-zero while a batch runs; set when a task reaches an idle manager with an empty queue.
     */
    private long lastStartTime;
    /**
     * Task now downloading. It is compared by equals to reject a duplicate download call and is
     * null while idle.
     */
    private volatile DelayedCacheEntry currentPackage;
    private Queue<DelayedCacheEntry> pendingQueue = new ConcurrentLinkedQueue<>();
    private volatile boolean downloading;

    private DownloadManager() {

    }

    public static DownloadManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public boolean isDownloading() {
        return downloading;
    }

    public void download(final DelayedCacheEntry task) {
        if (task != null) {
            if (pendingQueue.isEmpty() && !downloading) {
                lastStartTime = System.currentTimeMillis();
            }
            if (!downloading) {
                startDownload(task);
            } else if (!pendingQueue.contains(task) && !task.equals(currentPackage)) {
                pendingQueue.add(task);
                LogUtils.debug(TAG, "downloadTask: add to task, size = " + pendingQueue.size());
            } else {
                String url = task.getUrl();
                LogUtils.debug(TAG, "downloadTask already in list, url = " + url);
            }
        }
    }

    private void startDownload(DelayedCacheEntry task) {
        downloading = true;
        currentPackage = task;
        // A task without a URL is dropped and the queue moves on.
        if (TextUtils.isEmpty(task.getUrl())) {
            currentPackage = null;
            downloading = false;
            next();
        } else {
            downloadFile(task, new DownloadListener() {
                @Override
                public void onComplete() {
                    // The slot is cleared before next, so next can start the queued task.
                    currentPackage = null;
                    downloading = false;

                    next();
                }

                @Override
                public void onError(String error) {
                    CacheReporter.getInstance().reportDownloadError(task, error);
                    // Only one retry. Because onComplete already ran, the retry either starts at
                    // once or queues behind the task next just started. A second error goes to
                    // installPackage.
                    if (!task.hasRetried()) {
                        task.incrementRetry();
                        DownloadManager.getInstance().download(task);
                        CacheReporter.getInstance().reportDownload(task);
                    } else {
                        installPackage(task);
                    }
                }

                @Override
                public void onFinish() {
                    // An md5 mismatch gets no retry and goes straight to installPackage.
                    CacheReporter.getInstance().reportDownloadError(task, "md5校验错误");
                    installPackage(task);
                }
            });
        }
    }

    /**
     * 更新包按 online 状态重新下载，否则交给缓存管理器处理
     */
    private void installPackage(DelayedCacheEntry task) {
        if (task.isUpdate()) {
            task.setState("online");
            // Resetting the retry count gives the online download its own single retry.
            task.resetRetry();
            DownloadManager.getInstance().download(task);
            CacheReporter.getInstance().reportDownload(task);
        } else {
            CacheManager.getInstance().extendExpiry(task);
        }
    }

    private void downloadFile(final DelayedCacheEntry task, final DownloadListener listener) {
        String key = task.getPrefix() + task.getSuffix();
        //检查对应的包是否存在
        if (task.isUpdate()) {
            // An update task with no stored entry, or no zip in the entry's dir, is switched to
            // online state. The second isUpdate check below sees that change.
            CacheEntry oldEntry = CacheManager.getInstance().getEntry(key);
            if (oldEntry != null) {
                File zipFile = new File(oldEntry.getDir(), oldEntry.getFileName());
                if (!zipFile.exists()) {
                    task.setState("online");
                }
            } else {
                task.setState("online");
            }
        }
        final int type = task.getCallbackType();
        final String url = task.getUrl();
        String zipName = task.getZipName();
        final String md5 = task.getMd5();
        final String filePath = task.getDir();
        long start = System.currentTimeMillis();
        final File file = new File(filePath, zipName);
        if (!task.isUpdate()) {
            // For other tasks, an old zip under the stored entry's root dir is deleted in the
            // background and the result is reported.
            final CacheEntry oldEntry = CacheManager.getInstance().getEntry(key);
            if (oldEntry != null) {
                File zipFile = new File(oldEntry.getRootDir(), oldEntry.getFileName());
                if (zipFile.exists()) {
                    ThreadUtil.getInstance().execute(() -> {
                        deleteZip(zipFile, task);
                    });
                }
            }
        }
        // Breakpoint download into the task's dir. The callback carries the start time, expected
        // md5, callback type and listener.
        RequestUtils.Builder requestBuilder = new RequestUtils.Builder(url)
                .breakPoint(true)
                .callback(new DownloadResultCallback(this, url, filePath, task, start, file, md5, type, listener));
        try {
            requestBuilder.download(file);
        } catch (Exception e) {
            // A throw while starting counts as a failure and follows the callback's order:
            // onComplete, then onError.
            if (listener != null) {
                failCount.getAndIncrement();
                listener.onComplete();
                listener.onError("下载失败2");
            }
        }
    }

    static void deleteZip(final File zipFile, DelayedCacheEntry task) {
        final boolean result = zipFile.delete();
        if (result) {
            CacheReporter.getInstance().reportDeleteSuccess(task, "oldZip", "zip");
        } else {
            CacheReporter.getInstance().reportDeleteFail(task, "oldZip", "zip");
        }
    }

    private void next() {
        // Starts the next queued task. When none is left, a running batch ends and its counters
        // reset.
        if (!pendingQueue.isEmpty() && !downloading) {
            DelayedCacheEntry delayedCacheEntry = pendingQueue.poll();
            startDownload(delayedCacheEntry);
        } else if (lastStartTime != 0) {
            lastStartTime = 0;
            successCount.set(0);
            failCount.set(0);
        }
    }

    public interface DownloadListener {
        /**
         * the current task has finished
         */
        void onComplete();

        /**
         * the current task failed with the given message
         */
        void onError(String error);

        /**
         * md5 check of the downloaded file failed
         */
        void onFinish();
    }
}
