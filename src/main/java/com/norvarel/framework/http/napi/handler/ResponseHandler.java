package com.norvarel.framework.http.napi.handler;

import android.support.annotation.Nullable;

import com.norvarel.framework.http.napi.HttpRequest;
import com.norvarel.framework.http.napi.HttpRequestHandler;
import com.norvarel.framework.http.napi.HttpResponse;

import java.nio.charset.StandardCharsets;

/**
 * ByteArrayHandler's text twin: the response body arrives in onSuccess as a String.
 */
public abstract class ResponseHandler implements HttpRequestHandler {

    @Override
    public Object dispatchResponse(@Nullable HttpRequest request, HttpResponse response) throws Throwable {
        byte[] bytes = ByteArrayHandler.readBytes(response);
        return bytes == null ? null : new String(bytes, StandardCharsets.UTF_8);
    }

    @Override
    public void onUploadProgress(@Nullable HttpRequest request, long total, long current) {
    }
}
