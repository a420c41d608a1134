/*
 * Contract for running HTTP calls in one of two ways: blocking, where execute and executeForString
 * return a result or throw IOException, or queued, where enqueue returns a RequestHandle and the
 * result reaches an HttpRequestHandler.
 */
package com.norvarel.framework.http.napi;

import com.norvarel.framework.core.utils.NameValueUtils;

import java.io.IOException;
import java.util.List;
import java.util.Map;

public interface HttpExecutor {
    /**
     * Both setters return the executor itself so that calls can be chained.
     */
    HttpExecutor setClient(DnsResolver client);

    HttpExecutor addInterceptor(RequestInterceptor interceptor);

    HttpResponse execute(final Method method, final String url,
                         final Map<String, String> headers,
                         final List<NameValueUtils.NameValuePair> params,
                         final Configure configure) throws IOException;

    /**
     * Takes an already built request, unlike the overloads that build one from method, URL,
     * headers and parameters.
     */
    RequestHandle enqueue(HttpRequest request, final HttpRequestHandler handler);

    RequestHandle enqueue(final Method method, final String url,
                          final Map<String, String> headers,
                          final List<NameValueUtils.NameValuePair> params,
                          final Configure configure,
                          final HttpRequestHandler handler);

    /**
     * Posts a raw string body and takes no Configure argument.
     */
    RequestHandle enqueuePost(final String url,
                              final Map<String, String> headers,
                              final String body,
                              final HttpRequestHandler handler);

    String executeForString(final Method method, final String url,
                              final Map<String, String> headers,
                              final List<NameValueUtils.NameValuePair> params,
                              final Configure configure) throws IOException;
}
