/*
 * Holds the parts of one HTTP request as mutable fields that subclasses and the engine read
 * through the HttpRequest accessors: method, URL, headers, name/value params, string content, tag
 * and a per-request Configure. Headers live in a ConcurrentHashMap that the append methods can add
 * to after construction. The other fields are plain references. A request gets the fixed defaults
 * here unless a subclass overrides them: no body resource, middle priority, caching disabled and a
 * close that does nothing.
 */
package com.norvarel.framework.http.napi.base;

import com.norvarel.framework.core.utils.NameValueUtils;
import com.norvarel.framework.http.napi.CacheType;
import com.norvarel.framework.http.napi.Configure;
import com.norvarel.framework.http.napi.HttpBody;
import com.norvarel.framework.http.napi.HttpRequest;
import com.norvarel.framework.http.napi.Method;
import com.norvarel.framework.http.napi.Priority;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BaseRequest implements HttpRequest {

    protected String url;
    protected Method method;
    /**
     * A ConcurrentHashMap rejects null keys and values, so a header entry with either one makes
     * the constructor or appendHeader throw NullPointerException.
     */
    protected Map<String, String> header = new ConcurrentHashMap<>();
    protected List<NameValueUtils.NameValuePair> params;
    protected String content;
    protected Object tag;
    protected Configure configure;

    public BaseRequest(Method method, String url, Map<String, String> header, List<NameValueUtils.NameValuePair> params, String content) {
        this.url = url;
        this.method = method;
        if (header != null) {
            // Entries are copied, so later changes to the caller's map do not reach this request,
            // while params keeps the caller's list reference itself.
            this.header.putAll(header);
        }
        this.params = params;
        this.content = content;
    }

    @Override
    public String url() {
        return this.url;
    }

    @Override
    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public Object tag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    @Override
    public Map<String, String> headers() {

        // Returns the live map, so a caller that modifies it changes this request's headers.
        return header;
    }

    public List<NameValueUtils.NameValuePair> params() {
        return params;
    }

    public String content() {
        return content;
    }

    public void appendHeader(String key, String value) {
        header.put(key, value);
    }

    @Override
    public void appendHeaderIfNotExist(String key, String value) {
        // A value already present for the key is left untouched, including one that came from the
        // constructor.
        if (!header.containsKey(key)) {
            header.put(key, value);
        }
    }

    @Override
    public Method method() {
        return method;
    }

    @Override
    public HttpBody resource() {
        // A null resource makes OkHttpEngine build a POST through OkHttpUtils.post() instead of
        // streaming an HttpBody.
        return null;
    }

    public Priority priority() {
        return Priority.MIDDLE;
    }

    public CacheType cacheType() {

        return CacheType.Disable;
    }

    @Override
    public Configure configure() {
        return configure;
    }

    public void setConfigure(Configure configure) {
        this.configure = configure;
    }

    @Override
    public void close() throws IOException {

    }
}
