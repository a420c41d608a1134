/*
 * Receives the result of one package download and turns it into DownloadManager's listener calls.
 * On success it reports the elapsed time, checks the file's md5, and passes a matching file to the
 * handler CallbackFactory builds for the task's callback type. A mismatch deletes the file in the
 * background and ends with onFinish, while an exception or a request failure ends with onError.
 * When a listener is present, each outcome bumps exactly one of the manager's counters before
 * onComplete.
 */
package com.norvarel.open.webcache.core;

import com.norvarel.framework.core.utils.ThreadUtil;
import com.norvarel.framework.http.callback.RequestCallback;
import com.norvarel.framework.http.model.APIStatus;
import com.norvarel.framework.http.model.ProgressUpdateEvent;
import com.norvarel.open.webcache.core.callback.CallbackFactory;
import com.norvarel.open.webcache.core.callback.DownloadCallback;
import com.norvarel.open.webcache.model.DelayedCacheEntry;
import com.norvarel.open.webcache.report.CacheReporter;
import com.norvarel.open.webcache.util.Md5Utils;
import com.norvarel.platform.log.LogUtils;

import java.io.File;

class DownloadResultCallback extends RequestCallback {
    final DownloadManager manager;
    final String url;
    final String filePath;
    final DelayedCacheEntry task;
    /**
     * Taken when downloadFile began, so the reported time covers connecting as well as transfer.
     */
    final long startTime;
    final File file;
    final String md5;
    /**
     * Callback type that selects which handler CallbackFactory creates.
     */
    final int type;
    final DownloadManager.DownloadListener listener;

    DownloadResultCallback(DownloadManager manager, String url, String filePath, DelayedCacheEntry task, long startTime, File file, String md5, int type, DownloadManager.DownloadListener listener) {
        this.manager = manager;
        this.url = url;
        this.filePath = filePath;
        this.task = task;
        this.startTime = startTime;
        this.file = file;
        this.md5 = md5;
        this.type = type;
        this.listener = listener;
    }

    @Override
    public void onProgress(ProgressUpdateEvent progressUpdateEvent) {
        LogUtils.debug(DownloadManager.TAG, "downloadTask: Progress url = " + url + "; progress = " + progressUpdateEvent.progress);
    }

    @Override
    public void onSuccess(Object o) {
        LogUtils.debug(DownloadManager.TAG, "downloadTask: success url = " + url + " filePath = " + filePath);
        /**
         * 下载的压缩包md5校验
         */
        CacheReporter.getInstance().reportDownloadTime(task, System.currentTimeMillis() - startTime);
        try {
            // Exceptions from verification or from the handler both land in the catch below, so a
            // failing handler counts as a failed download.
            boolean verifyResult = Md5Utils.verify(file.getPath(), md5);
            if (verifyResult) {
                DownloadCallback downloadCallback = CallbackFactory.create(type);
                downloadCallback.task = task;
                // The handler gets the zip's absolute path and the task's root dir.
                downloadCallback.handleDownload(file.getAbsolutePath(), task.getRootDir());
            } else {
                if (file.exists()) {
                    ThreadUtil.getInstance().execute(() -> {
                        deleteMd5FailedZip(file, task);
                    });
                }
                // The task is done before it is sent back, so a re-download is not taken for a
                // duplicate of the current one.
                if (listener != null) {
                    manager.failCount.getAndIncrement();
                    listener.onComplete();
                    listener.onFinish();
                }
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (listener != null) {
                manager.failCount.getAndIncrement();
                listener.onComplete();
                listener.onError(String.valueOf(e));
            }
            return;
        }
        // Success is counted only after the handler returned normally.
        if (listener != null) {
            manager.successCount.getAndIncrement();
            listener.onComplete();
        }
    }

    /**
     * Reports whether the zip that failed the md5 check was deleted.
     */
    static void deleteMd5FailedZip(final File file, DelayedCacheEntry task) {
        final boolean result = file.delete();
        if (result) {
            CacheReporter.getInstance().reportDeleteSuccess(task, "md5校验错误", "zip");
        } else {
            CacheReporter.getInstance().reportDeleteFail(task, "md5校验错误", "zip");
        }
    }

    @Override
    public void onFailed(APIStatus apiStatus) {
        LogUtils.debug(DownloadManager.TAG, "downloadTask: failed url = " + url + " filePath = " + filePath);
        if (listener != null) {
            manager.failCount.getAndIncrement();
            listener.onComplete();
            // Uses the status message when present, otherwise a fixed text.
            listener.onError(apiStatus != null ? apiStatus.getThrowableMsg() : "下载失败");
        }
    }
}
