package com.norvarel.framework.http.okhttp.builder;

import com.norvarel.framework.http.okhttp.request.RequestCall;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Collects a request's URL, headers, tag and body, then builds its call.
 */
public class OkHttpRequestBuilder {
    private final String method;
    private String url;
    private Object tag;
    private Map<String, String> headers;
    private final Map<String, String> params = new LinkedHashMap<>();
    private String content;
    private MediaType mediaType = MediaType.parse("text/plain; charset=utf-8");

    public OkHttpRequestBuilder(String method) {
        this.method = method;
    }

    public OkHttpRequestBuilder url(String url) {
        this.url = url;
        return this;
    }

    public OkHttpRequestBuilder tag(Object tag) {
        this.tag = tag;
        return this;
    }

    public OkHttpRequestBuilder headers(Map<String, String> headers) {
        this.headers = headers;
        return this;
    }

    public OkHttpRequestBuilder addParams(String name, String value) {
        params.put(name, value == null ? "" : value);
        return this;
    }

    public OkHttpRequestBuilder content(String content) {
        this.content = content;
        return this;
    }

    public OkHttpRequestBuilder mediaType(MediaType mediaType) {
        this.mediaType = mediaType;
        return this;
    }

    public RequestCall build() {
        Request.Builder builder = new Request.Builder().url(url).tag(tag);
        if (headers != null) {
            builder.headers(Headers.of(headers));
        }
        if ("GET".equals(method)) {
            builder.get();
        } else if (content != null) {
            builder.post(RequestBody.create(mediaType, content));
        } else {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                form.add(entry.getKey(), entry.getValue());
            }
            builder.post(form.build());
        }
        return new RequestCall(builder.build());
    }
}
