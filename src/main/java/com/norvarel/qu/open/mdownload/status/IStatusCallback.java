/*
 * Download events, each keyed by the mark of its download.
 */
package com.norvarel.qu.open.mdownload.status;

import com.norvarel.qu.open.mdownload.real.DownloadRequest;

public interface IStatusCallback {
    void onStart(DownloadRequest request, String mark);

    void onProgress(String mark, long current, long total);

    void onFailed(String mark, Throwable e);

    void onSuccess(String mark, String path);
}
