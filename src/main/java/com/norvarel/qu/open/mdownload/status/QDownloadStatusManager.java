/*
 * Keeps the last known TaskStatus of each mark in memory, updated from the download events it
 * receives as an IStatusCallback. The first event for a mark creates its status. Nothing is ever
 * removed, so entries last while the process lives.
 */
package com.norvarel.qu.open.mdownload.status;

import com.norvarel.qu.open.mdownload.real.DownloadRequest;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The state of every download of this run, by mark.
 */
public class QDownloadStatusManager implements IStatusCallback {
    private static final QDownloadStatusManager INSTANCE = new QDownloadStatusManager();
    private final Map<String, TaskStatus> statuses = new ConcurrentHashMap<>();

    public static QDownloadStatusManager getInstance() {
        return INSTANCE;
    }

    /**
     * Null for a mark that never started.
     */
    public TaskStatus getTaskStatus(String mark) {
        return mark == null ? null : statuses.get(mark);
    }

    /**
     * Creates the status on first use, with RUNNING as its initial state.
     */
    private TaskStatus status(String mark) {
        TaskStatus status = statuses.get(mark);
        if (status == null) {
            status = new TaskStatus();
            statuses.put(mark, status);
        }
        return status;
    }

    @Override
    public void onStart(DownloadRequest request, String mark) {
        // The key is taken from the request, not from the mark argument.
        status(request.getMark()).status = TaskStatus.RUNNING;
    }

    @Override
    public void onProgress(String mark, long current, long total) {
        // Progress leaves the state as it is; only start, failure and success change it.
        TaskStatus status = status(mark);
        status.progress = current;
        status.total = total;
    }

    @Override
    public void onFailed(String mark, Throwable e) {
        status(mark).status = TaskStatus.FAILED;
    }

    @Override
    public void onSuccess(String mark, String path) {
        status(mark).status = TaskStatus.SUCCESS;
    }
}
