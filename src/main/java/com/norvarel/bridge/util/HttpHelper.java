/*
 * Sends the pages' GET requests through the framework's shared HTTP module, using a single shared
 * instance.
 */
package com.norvarel.bridge.util;

import com.norvarel.framework.core.utils.NameValueUtils;
import com.norvarel.framework.http.napi.HttpModule;
import com.norvarel.framework.http.napi.HttpRequestHandler;
import com.norvarel.framework.http.napi.Method;

import java.util.List;
import java.util.Map;

/**
 * GET requests the pages ask for, through the framework's HTTP module.
 */
public class HttpHelper {
    private static final HttpHelper INSTANCE = new HttpHelper();

    public static HttpHelper getInstance() {
        return INSTANCE;
    }

    /**
     * A null handler ignores the answer.
     */
    public void request(String url, List<NameValueUtils.NameValuePair> params, Map<String, String> headers,
                        HttpRequestHandler handler) {
        // Only enqueues the request, so this returns before the request completes; headers and
        // params pass to the module unchanged.
        HttpModule.getInstance().enqueue(Method.Get, url, headers, params, handler);
    }
}
