package com.norvarel.framework.http.napi.ok;

import com.norvarel.framework.http.napi.HttpRequestHandler;
import com.norvarel.framework.http.napi.RequestHandle;

/**
 * Hands the bytes written of a streamed body to the request's handler.
 */
class UploadProgressListener {
    private final RequestHandle handle;
    private final HttpRequestHandler handler;

    UploadProgressListener(RequestHandle handle, HttpRequestHandler handler) {
        this.handle = handle;
        this.handler = handler;
    }

    void onProgress(long total, long current) {
        handler.onUploadProgress(handle.getRequest(), total, current);
    }
}
