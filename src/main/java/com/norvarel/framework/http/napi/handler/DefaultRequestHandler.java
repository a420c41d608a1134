package com.norvarel.framework.http.napi.handler;

import com.norvarel.framework.http.napi.HttpRequest;
import com.norvarel.framework.http.napi.HttpRequestHandler;

/**
 * The handler used when a request is enqueued without one: it ignores every result.
 */
public class DefaultRequestHandler extends HttpRequestHandler.DefaultHttpRequestHandler<Object> {

    @Override
    public void onSuccess(HttpRequest req, int statusCode, Object o) {
    }

    @Override
    public void onFailed(HttpRequest req, String message, Throwable e) {
    }

    @Override
    public void onCancel(HttpRequest req) {
    }
}
