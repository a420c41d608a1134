package com.norvarel.framework.http.napi.ok;

import com.google.gson.JsonObject;
import com.norvarel.framework.core.utils.JSONUtils;
import com.norvarel.framework.core.utils.NameValueUtils;
import com.norvarel.framework.http.napi.Configure;
import com.norvarel.framework.http.napi.HttpBody;
import com.norvarel.framework.http.napi.HttpRequest;
import com.norvarel.framework.http.napi.HttpRequestFactory;
import com.norvarel.framework.http.napi.Method;
import com.norvarel.framework.http.okhttp.OkHttpUtils;
import com.norvarel.framework.http.okhttp.builder.OkHttpRequestBuilder;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.MediaType;

/**
 * Builds OkHttpEngine's requests: a GET carries its params in the query, a POST sends them as a
 * form, a JSON POST sends its text as application/json, and a file POST streams the file.
 */
class RequestFactory implements HttpRequestFactory {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    @Override
    public OkRequest createGet(String url, Map<String, String> headers, List<NameValueUtils.NameValuePair> params, Configure configure) {
        return new OkRequest(Method.Get, url, headers, configure, params, null) {
            @Override
            String log() {
                return "GET " + url;
            }

            @Override
            OkHttpRequestBuilder requestBuilder() {
                HttpUrl.Builder builder = HttpUrl.get(url).newBuilder();
                if (params != null) {
                    for (NameValueUtils.NameValuePair pair : params) {
                        builder.addQueryParameter(pair.getName(), pair.getValue());
                    }
                }
                return OkHttpUtils.get().url(builder.build().toString()).headers(headers()).tag(tag());
            }
        };
    }

    @Override
    public OkRequest createPost(String url, Map<String, String> headers, List<NameValueUtils.NameValuePair> params, Configure configure) {
        return new OkRequest(Method.Post, url, headers, configure, params, null) {
            @Override
            String log() {
                return "POST " + url;
            }

            @Override
            OkHttpRequestBuilder requestBuilder() {
                OkHttpRequestBuilder builder = OkHttpUtils.post().url(url).headers(headers()).tag(tag());
                if (params != null) {
                    for (NameValueUtils.NameValuePair pair : params) {
                        builder.addParams(pair.getName(), pair.getValue());
                    }
                }
                return builder;
            }
        };
    }

    @Override
    public OkRequest createPost(String url, Map<String, String> headers, final String json) {
        return new OkRequest(Method.Post, url, headers, null, json) {
            @Override
            String log() {
                return "POST " + url + " " + content;
            }

            @Override
            OkHttpRequestBuilder requestBuilder() {
                return OkHttpUtils.postString().url(url).headers(headers()).tag(tag()).content(content).mediaType(JSON);
            }
        };
    }

    @Override
    public OkRequest createPost(String url, Map<String, String> headers, JsonObject json) {
        return createPost(url, headers, json.toString());
    }

    @Override
    public OkRequest createPost(String url, Map<String, String> headers, Object object) {
        return createPost(url, headers, JSONUtils.toJson(object));
    }

    @Override
    public HttpRequest createPost(String url, Map<String, String> headers, final File file) {
        return HttpRequest.Make.makePost(url, headers, new HttpBody() {
            @Override
            public String getContentType() {
                return "application/octet-stream";
            }

            @Override
            public long getContentLength() {
                return file.length();
            }

            @Override
            public InputStream openStream() throws IOException {
                return new FileInputStream(file);
            }

            @Override
            public void close() {
            }
        });
    }
}
