/*
 * Describes one outgoing request, closable, with its method, a replaceable URL, body, tag, headers
 * and Configure. The nested Make helpers build requests through the singleton HttpModule and fetch
 * a new factory from createEngine on each call; the overloads without a Configure use the module's
 * current one.
 */
package com.norvarel.framework.http.napi;

import com.google.gson.JsonObject;
import com.norvarel.framework.core.utils.NameValueUtils;
import com.norvarel.framework.http.napi.base.BaseRequest;

import java.io.Closeable;
import java.io.File;
import java.util.List;
import java.util.Map;

public interface HttpRequest extends Closeable {
    Method method();

    void setUrl(String url);

    String url();

    HttpBody resource();

    Object tag();

    Map<String, String> headers();

    void appendHeaderIfNotExist(String name, String value);

    Configure configure();

    class Make {

        /**
         * Delegates with HttpModule.getInstance().getConfigure(), which is a CommonConfigure
         * unless another Configure has been set.
         */
        public static HttpRequest makeGet(String url, Map<String, String> headers, List<NameValueUtils.NameValuePair> params) {
            return makeGet(url, headers, params, HttpModule.getInstance().getConfigure());
        }

        public static HttpRequest makeGet(String url, Map<String, String> headers, List<NameValueUtils.NameValuePair> params, Configure configure) {
            return HttpModule.getInstance().createEngine().createGet(url, headers, params, configure);
        }

        public static HttpRequest makePost(String url, Map<String, String> headers, List<NameValueUtils.NameValuePair> params) {
            return makePost(url, headers, params, HttpModule.getInstance().getConfigure());
        }

        public static HttpRequest makePost(String url, Map<String, String> headers, List<NameValueUtils.NameValuePair> params, Configure configure) {
            return HttpModule.getInstance().createEngine().createPost(url, headers, params, configure);
        }

        /**
         * The JSON-string and JsonObject forms take no Configure.
         */
        public static HttpRequest makePost(String url, Map<String, String> headers, String json) {
            return HttpModule.getInstance().createEngine().createPost(url, headers, json);
        }

        public static HttpRequest makePost(String url, Map<String, String> headers, JsonObject json) {
            return HttpModule.getInstance().createEngine().createPost(url, headers, json);
        }

        public static HttpRequest makePost(String url, Map<String, String> headers, File file) {
            return HttpModule.getInstance().createEngine().createPost(url, headers, file);
        }


        /**
         * Overloads are picked by the argument's static type at compile time, so a String or File
         * typed as Object lands here.
         */
        public static HttpRequest makePost(String url, Map<String, String> headers, Object object) {
            return HttpModule.getInstance().createEngine().createPost(url, headers, object);
        }

        /**
         * Skips the engine factory entirely and returns an anonymous BaseRequest whose resource()
         * gives back the given body as is.
         */
        public static HttpRequest makePost(String url, Map<String, String> headers, final HttpBody resource) {
            return new BaseRequest(Method.Post, url, headers, null, null) {
                @Override
                public HttpBody resource() {
                    return resource;
                }
            };
        }
    }
}
