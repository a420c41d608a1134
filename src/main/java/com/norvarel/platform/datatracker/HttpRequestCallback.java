package com.norvarel.platform.datatracker;

/**
 * The answer to a post of events: the HTTP status and body, or the error.
 */
public interface HttpRequestCallback {
    void onSuccess(int statusCode, String message);

    void onFailed(String message, Throwable throwable);

    void onCancel();
}
