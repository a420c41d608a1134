package com.norvarel.framework.http.callback;

import com.norvarel.framework.http.model.APIStatus;
import com.norvarel.framework.http.model.ProgressUpdateEvent;

/**
 * A request's progress and end. onSuccess and onFailed run on the request's thread.
 */
public abstract class RequestCallback implements ResponseCallback {

    @Override
    public void onDownload(ProgressUpdateEvent event) {
    }

    @Override
    public void onProgress(ProgressUpdateEvent event) {
    }

    public abstract void onSuccess(Object result);

    public abstract void onFailed(APIStatus status);
}
