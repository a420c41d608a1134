/*
 * Callback contract for one request: dispatchResponse turns the raw response into T before
 * delivery, then onSuccess, onFailed or onCancel reports the outcome. DefaultHttpRequestHandler
 * leaves those three outcome callbacks abstract and makes progress reporting a no-op.
 */
package com.norvarel.framework.http.napi;

import android.support.annotation.Nullable;

public interface HttpRequestHandler<T> {
    void onSuccess(@Nullable HttpRequest req, int statusCode, T t);

    void onFailed(@Nullable HttpRequest req, String message, Throwable e);

    void onCancel(@Nullable HttpRequest req);

    T dispatchResponse(@Nullable HttpRequest req, HttpResponse response) throws Throwable;

    void onUploadProgress(@Nullable HttpRequest req, long total, long current);

    abstract class DefaultHttpRequestHandler<T> implements HttpRequestHandler<T> {

        @Override
        public abstract void onSuccess(@Nullable HttpRequest req, int statusCode, T t);

        @Override
        public abstract void onFailed(@Nullable HttpRequest req, String message, Throwable e);

        @Override
        public abstract void onCancel(@Nullable HttpRequest req);

        @Override
        public T dispatchResponse(@Nullable HttpRequest req, HttpResponse response) throws Throwable {
            // Yields null by default, so onSuccess receives null unless this method is overridden.
            return null;
        }

        @Override
        public void onUploadProgress(@Nullable HttpRequest req, long total, long current) {

        }

        /**
         * Not declared on the interface, so it can be reached only through a
         * DefaultHttpRequestHandler reference.
         */
        public void onDownloadProgress(@Nullable HttpRequest req, long total, long current) {
        }
    }
}
