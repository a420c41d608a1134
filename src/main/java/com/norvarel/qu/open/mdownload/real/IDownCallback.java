/*
 * Receives a download's start, its progress in bytes of the total, a failure with its cause, and
 * success with the file's path.
 */
package com.norvarel.qu.open.mdownload.real;

/**
 * A download's events.
 */
public interface IDownCallback {
    void onStart(String filePath);

    void onProgress(long current, long total);

    void onFailed(Throwable error);

    void onSuccess(String filePath);
}
