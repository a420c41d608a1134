package com.norvarel.framework.http.napi;

/**
 * Sees each request before it is sent and returns the one to send.
 */
public interface RequestInterceptor {
    HttpRequest intercept(HttpRequest request);
}
