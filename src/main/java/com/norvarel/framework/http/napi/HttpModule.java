/*
 * Shared base for the HTTP engine: getInstance lazily creates one OkHttpEngine, and subclasses
 * supply a request factory through createEngine. The base holds the DNS resolver, the Configure
 * and an ordered interceptor list, and it fills in a default Configure for overloads that omit
 * one. It also turns a finished response into handler callbacks posted through DnsFactory.post,
 * and cancellation is checked again when each callback runs.
 */
package com.norvarel.framework.http.napi;

import android.support.annotation.NonNull;
import android.util.Log;

import com.norvarel.framework.core.model.Module;
import com.norvarel.framework.core.utils.NameValueUtils;
import com.norvarel.framework.http.napi.ok.OkHttpEngine;
import com.norvarel.framework.http.napi.util.CanceledRuntimeException;
import com.norvarel.framework.http.napi.util.DnsFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class HttpModule implements Module, HttpExecutor {
    /**
     * Volatile so that the unlocked read in getInstance sees a fully built engine.
     */
    private static volatile HttpModule instance = null;
    String moduleTag = "NAPIModule";
    protected DnsResolver dnsResolver;
    protected Configure configure;
    protected final List<RequestInterceptor> interceptors = new ArrayList<>();

    /**
     * Builds the request with a factory freshly obtained from createEngine; this JSON path takes
     * no Configure.
     */
    public RequestHandle enqueuePost(String url, Map<String, String> headers, String json, HttpRequestHandler httpRequestHandler) {
        HttpRequest request = createEngine().createPost(url, headers, json);
        return enqueue(request, httpRequestHandler);
    }

    public RequestHandle enqueue(Method method, String url, Map<String, String> headers, List<NameValueUtils.NameValuePair> params, HttpRequestHandler handler) {
        return enqueue(method, url, headers, params, getConfigure(), handler);
    }

    public String executeForString(Method method, String url, Map<String, String> headers, List<NameValueUtils.NameValuePair> params) throws IOException {
        return executeForString(method, url, headers, params, getConfigure());
    }

    @Override
    public HttpExecutor setClient(DnsResolver client) {
        this.dnsResolver = client;
        return this;
    }

    @Override
    public HttpExecutor addInterceptor(RequestInterceptor interceptor) {
        interceptors.add(interceptor);
        return this;
    }

    @NonNull
    protected Configure getConfigure() {
        if (this.configure != null) {
            return configure;
        } else {
            this.configure = new Configure.CommonConfigure();
            return this.configure;
        }
    }

    /**
     * Each interceptor receives the previous one's output: with A then B, the result is
     * B.intercept(A.intercept(request)), and an empty list returns the request unchanged.
     */
    protected HttpRequest applyInterceptors(HttpRequest request) {
        for (RequestInterceptor interceptor : interceptors) {
            request = interceptor.intercept(request);
        }
        return request;
    }

    /**
     * Double-checked locking: the second null check inside the lock stops two racing threads from
     * each creating an engine.
     */
    public static HttpModule getInstance() {
        if (instance != null) return instance;
        synchronized (HttpModule.class) {
            if (instance == null) {
                instance = new OkHttpEngine();
            }
        }
        return instance;
    }

    protected abstract HttpRequestFactory createEngine();

    protected static void notifyCancel(final HttpRequest request, final HttpRequestHandler handler) {
        DnsFactory.post(new Runnable() {
            @Override
            public void run() {
                handler.onCancel(request);
            }
        });
    }

    @Override
    public int moduleVersion() {
        return 1;
    }

    @Override
    public String moduleName() {
        return "napi";
    }

    /**
     * Converts the response with the handler on the calling thread, then reports the outcome. A
     * CanceledRuntimeException closes both request and response and reports a cancel; any other
     * throwable, including one thrown by dispatchResponse, is reported as a failure with its
     * message.
     */
    protected static <T> void handleResponse(final HttpRequest request, HttpResponse response, final HttpRequestHandler<T> handler, final RequestHandle requestHandle) {
        int code;
        try {
            code = response.getCode();
            final T t = handler.dispatchResponse(request, response);
            // Cost is the journal's end time minus its start time, and any method other than Get
            // is labelled Post.
            Log.d("NAPI", (request.method() == Method.Get ? "Get" : "Post") + " url: [" + request.toString() + "], response: " + t + ", cost: " + (requestHandle.getJournal().getEndTime() - requestHandle.getJournal().getStartTime()));
            notifySuccess(request, t, code, handler, requestHandle);
        } catch (CanceledRuntimeException e) {
            e.printStackTrace();
            DnsFactory.closeQuietly(request);
            DnsFactory.closeQuietly(response);
            notifyCancel(request, handler);
        } catch (Throwable e) {
            e.printStackTrace();
            notifyFailure(request, e, e.getMessage(), handler, requestHandle);
        }
    }

    /**
     * Does nothing for a null handler; otherwise the posted task rechecks cancellation, so a
     * cancel that arrives after conversion but before delivery yields onCancel instead of
     * onSuccess.
     */
    private static <T> void notifySuccess(final HttpRequest request, final T response, final int statusCode, final HttpRequestHandler<T> handler, final RequestHandle requestHandle) {
        if (handler != null) {
            DnsFactory.post(new Runnable() {
                @Override
                public void run() {
                    if (requestHandle.isCancelled()) {
                        handler.onCancel(request);
                    } else {
                        handler.onSuccess(request, statusCode, response);
                    }
                }
            });
        }
    }

    /**
     * Follows the same delivery rule as notifySuccess and ends in onFailed when the request is
     * still live.
     */
    protected static void notifyFailure(final HttpRequest request, final Throwable throwable, final String message, final HttpRequestHandler handler, final RequestHandle requestHandle) {
        if (handler != null) {
            DnsFactory.post(new Runnable() {
                @Override
                public void run() {
                    if (requestHandle.isCancelled()) {
                        handler.onCancel(request);
                    } else {
                        handler.onFailed(request, message, throwable);
                    }
                }
            });
        }
    }
}
