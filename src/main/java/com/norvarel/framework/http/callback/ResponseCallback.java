package com.norvarel.framework.http.callback;

import com.norvarel.framework.http.model.ProgressUpdateEvent;

/**
 * A transfer's progress: onDownload on the transfer's thread, onProgress on the main thread.
 */
public interface ResponseCallback {
    void onDownload(ProgressUpdateEvent event);

    void onProgress(ProgressUpdateEvent event);
}
