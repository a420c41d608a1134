/*
 * Base class for the engine's own request types. It adds the per-request Configure and requires
 * each subclass to supply two things: an OkHttpRequestBuilder, which OkHttpEngine uses instead of
 * building the call from the headers and URL itself, and a log text that also serves as toString.
 */
package com.norvarel.framework.http.napi.ok;

import com.norvarel.framework.core.utils.NameValueUtils;
import com.norvarel.framework.http.napi.Configure;
import com.norvarel.framework.http.napi.Method;
import com.norvarel.framework.http.napi.base.BaseRequest;
import com.norvarel.framework.http.okhttp.builder.OkHttpRequestBuilder;

import java.util.List;
import java.util.Map;

abstract class OkRequest extends BaseRequest {

    public OkRequest(Method method, String url, Map<String, String> header, List<NameValueUtils.NameValuePair> params, String content) {
        super(method, url, header, params, content);
    }


    public OkRequest(Method method, String url, Map<String, String> header, Configure configure, List<NameValueUtils.NameValuePair> params, String content) {
        super(method, url, header, params, content);
        // Assigned after super because BaseRequest's constructor takes no Configure.
        this.configure = configure;
    }

    @Override
    public String toString() {

        return log();
    }

    abstract String log();


    abstract OkHttpRequestBuilder requestBuilder();
}
