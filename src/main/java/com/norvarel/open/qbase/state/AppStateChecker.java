/*
 * Sends one GET to app/state and turns every outcome into the same three-value callback. A
 * readable 200 answer passes the server's message, code and status; anything else passes a text
 * with code -1.
 */
package com.norvarel.open.qbase.state;

import com.norvarel.framework.core.utils.JSONUtils;
import com.norvarel.framework.http.napi.HttpModule;
import com.norvarel.framework.http.napi.HttpRequest;
import com.norvarel.framework.http.napi.Method;
import com.norvarel.framework.http.napi.handler.ResponseHandler;
import com.norvarel.game.words.GameApplication;

/**
 * Asks the server for the app's state (GET app/state, answering {code, message, data: {status}}),
 * for example whether it is under maintenance. The callback always runs once, on the main thread.
 */
public class AppStateChecker {

    public interface Callback {
        void onResult(String errorMessage, int errorCode, String status);
    }

    private static class Response {
        int code;
        String message;
        Data data;
    }

    private static class Data {
        String status;
    }

    public static void check(final Callback callback) {
        HttpModule.getInstance().enqueue(Method.Get, GameApplication.serverUrl("app/state"), null, null, new ResponseHandler() {
            @Override
            public void onSuccess(HttpRequest req, int statusCode, Object text) {
                // Parsed before the status check, so an error page's body is read too, but its
                // result is dropped unless the status is 200.
                Response response = JSONUtils.fromJson((String) text, Response.class);
                // A 500 answer and a 200 whose body does not parse both give ("http <status>", -1,
                // null).
                if (statusCode != 200 || response == null) {
                    callback.onResult("http " + statusCode, -1, null);
                } else {
                    // The server's own code passes through, and status is null when data is
                    // missing.
                    callback.onResult(response.message, response.code, response.data == null ? null : response.data.status);
                }
            }

            @Override
            public void onFailed(HttpRequest req, String message, Throwable e) {
                callback.onResult(message, -1, null);
            }

            @Override
            public void onCancel(HttpRequest req) {
                callback.onResult("cancelled", -1, null);
            }
        });
    }
}
