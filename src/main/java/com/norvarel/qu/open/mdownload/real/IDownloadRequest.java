/*
 * The public shape of a download. It runs in the background with a callback or blocks on the
 * calling thread, and it can be given progress shown as a notification or in a dialog.
 */
package com.norvarel.qu.open.mdownload.real;

import android.app.Activity;

import com.norvarel.qu.open.mdownload.status.TaskStatus;
import com.norvarel.qu.open.mdownload.view.IDownloadDialog;

/**
 * A download to start, and the progress it shows while it runs.
 */
public interface IDownloadRequest {
    /**
     * Starts the download in the background and returns its mark ("" when the request is not
     * valid).
     */
    String callAsync(IDownCallback callback);

    /**
     * Blocks until the download ends and may throw whatever stopped it.
     */
    DownResult callSync() throws Throwable;

    TaskStatus getStatus();

    /**
     * Each with method returns a request, so the calls chain.
     */
    IDownloadRequest withDefaultNotification();

    IDownloadRequest withDefaultDialog(Activity activity);

    IDownloadRequest withDialog(IDownloadDialog downloadDialog);
}
