/*
 * Runs HTTP GET and POST requests over OkHttp, either asynchronously on a shared thread pool with
 * results sent to a HttpRequestHandler, or synchronously. One OkHttpClient is built lazily from
 * the module's Configure and handed to OkHttpUtils. OkRequest instances become calls through their
 * own OkHttpRequestBuilder; other requests go through OkHttpUtils.get()/post(), or through the
 * client directly when they carry a body. enqueue returns a CallHandle at once, and a worker
 * thread runs interceptors, builds and executes the call, and routes the outcome to
 * handleResponse, notifyCancel or notifyFailure.
 */
package com.norvarel.framework.http.napi.ok;

import android.util.Log;

import com.norvarel.framework.core.utils.NameValueUtils;
import com.norvarel.framework.http.AbIdCacheInterceptor;
import com.norvarel.framework.http.CommonInterceptor;
import com.norvarel.framework.http.napi.Configure;
import com.norvarel.framework.http.napi.HttpBody;
import com.norvarel.framework.http.napi.HttpModule;
import com.norvarel.framework.http.napi.HttpRequest;
import com.norvarel.framework.http.napi.HttpRequestFactory;
import com.norvarel.framework.http.napi.HttpResponse;
import com.norvarel.framework.http.napi.HttpRequestHandler;
import com.norvarel.framework.http.napi.Method;
import com.norvarel.framework.http.napi.RequestHandle;
import com.norvarel.framework.http.napi.base.Journal;
import com.norvarel.framework.http.napi.handler.DefaultRequestHandler;
import com.norvarel.framework.http.napi.util.CanceledRuntimeException;
import com.norvarel.framework.http.napi.util.DnsFactory;
import com.norvarel.framework.http.okhttp.OkHttpUtils;
import com.norvarel.framework.http.okhttp.builder.OkHttpRequestBuilder;
import com.norvarel.framework.http.okhttp.request.RequestCall;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Call;
import okhttp3.Dispatcher;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class OkHttpEngine extends HttpModule {

    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    /**
     * With 4 processors this gives 9 core threads and a maximum of 33.
     */
    private static final int CORE_POOL_SIZE = CPU_COUNT * 2 + 1;
    private static final int MAX_POOL_SIZE = CPU_COUNT * 8 + 1;
    private static final BlockingQueue<Runnable> WORK_QUEUE = new LinkedBlockingQueue<Runnable>(Integer.MAX_VALUE);
    private static final ThreadFactory THREAD_FACTORY = new ThreadFactory() {

        private final AtomicInteger mCount = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            // Threads are numbered from 1 in creation order across every engine, since the factory
            // is static.
            return new Thread(r, "OK.NAPI #" + mCount.getAndIncrement());
        }
    };
    /**
     * EXECUTOR is static, so every engine instance shares one pool, and idle threads above the
     * core size end after 1 second.
     */
    public static final Executor EXECUTOR = new ThreadPoolExecutor(CORE_POOL_SIZE, MAX_POOL_SIZE, 1,
            TimeUnit.SECONDS, WORK_QUEUE, THREAD_FACTORY);

    private OkHttpClient okHttpClient = null;

    private final RequestFactory requester = new RequestFactory();

    @Override
    protected HttpRequestFactory createEngine() {

        return getRequester();
    }

    private OkHttpClient getClient() {

        if (okHttpClient != null) {
            return okHttpClient;
        }

        synchronized (this) {
            // Checked again inside the lock so that two threads racing past the first check build
            // only one client.
            if (okHttpClient == null) {

                Dispatcher dispatcher = new Dispatcher();

                // The dispatcher caps concurrently running asynchronous OkHttp calls of this
                // client at 4.
                dispatcher.setMaxRequests(4);
                OkHttpClient.Builder builder = new OkHttpClient()
                        .newBuilder()
                        .dispatcher(dispatcher)
                        .readTimeout(getConfigure().readTimeout(), TimeUnit.MILLISECONDS)
                        .writeTimeout(getConfigure().writeTimeout(), TimeUnit.MILLISECONDS)
                        .connectTimeout(getConfigure().connectTimeout(), TimeUnit.MILLISECONDS);

                //设置自选dns服务器
                if (dnsResolver != null) {
                    builder.dns(DnsFactory.createDns(dnsResolver));
                }
                if (getConfigure().debugMode()) {
                    // In debug mode MockInterceptor is added first, so it sees each request before
                    // the other two interceptors.
                    builder.addInterceptor(new MockInterceptor(getConfigure().debugMockDelay(), getConfigure().debugMockFailed()));
                }

                builder.addInterceptor(new AbIdCacheInterceptor());

                builder.addInterceptor(new CommonInterceptor());

                okHttpClient = builder.build();

                // Handed to OkHttpUtils before the lock is released, so no caller of getClient
                // receives the client before this registration.
                OkHttpUtils.initClient(okHttpClient);
            }

            return okHttpClient;
        }
    }

    protected RequestFactory getRequester() {

        return requester;
    }

    private Call newCall(RequestHandle holder, final HttpRequest request, HttpRequestHandler handler) {

        // Called first even for an OkRequest, so the lazy client exists and has been passed to
        // OkHttpUtils before any call is built.
        OkHttpClient client = getClient();
        if (OkRequest.class.isInstance(request)) {
            return newRequestCall((OkRequest) request);
        }

        Configure config = request.configure();
        boolean hasConfig = false;
        OkHttpClient okHttpClient = OkHttpUtils.getInstance().getOkHttpClient();
        // Per-call timeouts are used only when a Configure is present and at least one of its
        // three timeouts differs from the OkHttpUtils client; e.g. a read timeout of 30000 against
        // a client at 10000 sets all three on the call.
        if (config != null && okHttpClient != null
                && (config.connectTimeout() != okHttpClient.connectTimeoutMillis()
                    || config.readTimeout() != okHttpClient.readTimeoutMillis()
                    || config.writeTimeout() != okHttpClient.writeTimeoutMillis())) {

            hasConfig = true;
        }
        // GET and body-less POST go through OkHttpUtils builders that take only headers, URL and
        // tag from the request.
        if (request.method() == Method.Get) {

            RequestCall gb = OkHttpUtils.get()
                    .headers(request.headers())
                    .url(request.url())
                    .tag(request.tag())
                    .build();

            return hasConfig
                    ? gb.connTimeOut(config.connectTimeout())
                    .readTimeOut(config.readTimeout())
                    .writeTimeOut(config.writeTimeout())
                    .buildCall(null)
                    : gb.buildCall(null);
        } else if (request.method() == Method.Post) {

            HttpBody httpResource = request.resource();
            if (httpResource == null) {

                RequestCall pb = OkHttpUtils.post()
                        .headers(request.headers())
                        .url(request.url())
                        .tag(request.tag())
                        .build();

                return hasConfig
                        ? pb.connTimeOut(config.connectTimeout())
                        .readTimeOut(config.readTimeout())
                        .writeTimeOut(config.writeTimeout())
                        .buildCall(null)
                        : pb.buildCall(null);
            }

            // With a resource, the body streams from the HttpBody and reports upload progress
            // through the holder and handler; this call is built on the engine's client directly,
            // so hasConfig does not affect it.
            RequestBody requestBody = new HttpBodyRequestBody(httpResource, new UploadProgressListener(holder, handler));
            return client.newCall(new Request.Builder()
                            .url(request.url())
                            .tag(request.tag())
                            .headers(Headers.of(request.headers()))
                            .method("POST", requestBody)
                            .build()
            );

        } else {

            // In enqueue this exception is caught by the Throwable branch and reported as a
            // failure, unless the handle is cancelled.
            throw new IllegalArgumentException("Method must be one of (get, post)");
        }
    }

    private Call newRequestCall(OkRequest request) {

        // The request's own builder defines what is sent, and only timeouts are layered on top
        // here.
        OkHttpRequestBuilder builder = request.requestBuilder();
        RequestCall gb = builder.build();

        Configure config = request.configure();
        boolean hasConfig = false;
        // newCall has already called getClient, so okHttpClient is set here unless building it failed.
        if (okHttpClient != null && config != null
                && (config.connectTimeout() != okHttpClient.connectTimeoutMillis()
                    || config.readTimeout() != okHttpClient.readTimeoutMillis()
                    || config.writeTimeout() != okHttpClient.writeTimeoutMillis())) {

            hasConfig = true;
        }

        return hasConfig
                ? gb.connTimeOut(config.connectTimeout())
                .readTimeOut(config.readTimeout())
                .writeTimeOut(config.writeTimeout())
                .buildCall(null)
                :  gb.buildCall(null);
    }

    @Override
    public RequestHandle enqueue(Method method, String url, Map<String, String> headers, List<NameValueUtils.NameValuePair> params, Configure configure, HttpRequestHandler handler) {

        // A null configure falls back to the module's Configure before the request is created.
        if (configure == null) {
            configure = getConfigure();
        }
        OkRequest request;
        if (method == Method.Get) {

            request = getRequester().createGet(url, headers, params, configure);

        } else if (method == Method.Post) {

            request = getRequester().createPost(url, headers, params, configure);

        } else {

            // Thrown on the caller's thread, so nothing is queued for an unsupported method.
            throw new IllegalArgumentException();
        }

        return enqueue(request, handler);
    }

    @Override
    public RequestHandle enqueue(HttpRequest request, HttpRequestHandler _handler) {

        // A null handler is replaced by a DefaultRequestHandler, so the callbacks below always
        // have a target.
        final HttpRequestHandler handler = _handler == null ? new DefaultRequestHandler() : _handler;

        final Journal journal = new Journal();

        final CallHandle httpHolder = new CallHandle(request, journal);

        // Marked on the caller's thread, so the gap to markThreadStart is the time spent waiting
        // for a pool thread.
        journal.markStart();
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                String logStr = "Thread id " + Thread.currentThread().getId() + ", thread count " + Thread.activeCount();
                Log.d("ThreadCount", logStr);
                Response response = null;
                HttpRequest filteredRequest = null;
                HttpResponse innerResponse = null;
                journal.markThreadStart();
                try {
                    // Interceptors may return a different request, and every later step uses that
                    // filtered one.
                    filteredRequest = applyInterceptors(request);
                    journal.markCallStart();
                    Call call = newCall(httpHolder, filteredRequest, handler);
                    // The Call is attached before the cancel check so that isCancelled can also
                    // see a cancel made on the Call itself.
                    httpHolder.setCall(call);
                    httpHolder.throwIfCancelled();

                    // callEnd marks the call as built and checked, before it runs, so network time
                    // falls between this mark and markEnd.
                    journal.markCallEnd();

                    response = call.execute();
                    // Checked again after execute returns, so a cancel during the network call
                    // skips handleResponse.
                    httpHolder.throwIfCancelled();
                    innerResponse = new OkResponse(response);
                    httpHolder.setResponse(innerResponse);
                    journal.markEnd();
                    handleResponse(filteredRequest, innerResponse, handler, httpHolder);

                } catch (CanceledRuntimeException ee) {

                    // On cancel the raw body, the filtered request and the wrapped response are
                    // closed, and then only notifyCancel is called.
                    if (response != null && response.body() != null) {
                        response.body().close();
                    }
                    DnsFactory.closeQuietly(filteredRequest);
                    DnsFactory.closeQuietly(innerResponse);
                    notifyCancel(filteredRequest, handler);

                } catch (Throwable e) {

                    e.printStackTrace();
                    if (response != null && response.body() != null) {
                        response.body().close();
                    }
                    DnsFactory.closeQuietly(filteredRequest);
                    DnsFactory.closeQuietly(innerResponse);
                    // Any other error counts as a cancel if the handle was cancelled in the
                    // meantime, e.g. an IOException from a Call cancelled during execute;
                    // otherwise it becomes a failure carrying the exception message.
                    if (httpHolder.isCancelled()) {
                        notifyCancel(request, handler);
                    } else {
                        notifyFailure(filteredRequest, e, e.getMessage(), handler, httpHolder);
                    }
                }
            }
        });

        return httpHolder;
    }

    /**
     * Synchronous counterpart of enqueue: it always creates an OkRequest through the
     * RequestFactory and builds its call with no interceptors and no per-call timeouts.
     */
    private Call buildCall(Method method, String url, Map<String, String> headers, List<NameValueUtils.NameValuePair> params, Configure configure) {

        if (configure == null) {
            configure = getConfigure();
        }
        OkRequest request;
        if (Method.Get == method) {

            request = getRequester().createGet(url, headers, params, configure);

        } else if (Method.Post == method) {

            request = getRequester().createPost(url, headers, params, configure);

        } else {

            throw new IllegalArgumentException("Method must be one of (get, post)");
        }

        return request.requestBuilder().build().buildCall(null);
    }

    @Override
    public HttpResponse execute(Method method, String url, Map<String, String> headers, List<NameValueUtils.NameValuePair> params, Configure configure) throws IOException {

        Call call = buildCall(method, url, headers, params, configure);
        Response response = null;
        try {

            response = call.execute();
            // The caller owns the returned response and must close it; on failure the body is
            // closed here and the cause is wrapped in an IOException.
            return new OkResponse(response);

        } catch (Throwable e) {

            if (response != null && response.body() != null) {
                response.body().close();
            }
            throw new IOException(e);
        }
    }

    @Override
    public String executeForString(Method method, String url, Map<String, String> headers, List<NameValueUtils.NameValuePair> params, Configure configure) throws IOException {

        Call call = buildCall(method, url, headers, params, configure);
        Response response = null;
        try {

            response = call.execute();
            // The body is read fully into a String and closed in finally on both outcomes; any
            // throwable, including one from a null body, comes out as an IOException.
            return response.body().string();

        } catch (Throwable e) {

            IOException newIoException = new IOException(e);
            throw newIoException;
        } finally {

            if (response != null && response.body() != null) {
                response.body().close();
            }
        }
    }
}
