package com.norvarel.framework.http.napi;

import com.google.gson.JsonObject;
import com.norvarel.framework.core.utils.NameValueUtils;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * Builds the engine's requests.
 */
public interface HttpRequestFactory {
    HttpRequest createGet(String url, Map<String, String> headers, List<NameValueUtils.NameValuePair> params, Configure configure);

    HttpRequest createPost(String url, Map<String, String> headers, List<NameValueUtils.NameValuePair> params, Configure configure);

    HttpRequest createPost(String url, Map<String, String> headers, String json);

    HttpRequest createPost(String url, Map<String, String> headers, JsonObject json);

    HttpRequest createPost(String url, Map<String, String> headers, File file);

    HttpRequest createPost(String url, Map<String, String> headers, Object object);
}
