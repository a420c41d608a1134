package com.norvarel.platform.datatracker;

import com.norvarel.framework.http.napi.HttpModule;
import com.norvarel.framework.http.napi.HttpRequest;
import com.norvarel.framework.http.napi.handler.ResponseHandler;

import java.util.HashMap;

/**
 * A provider with the defaults: the default strategy, no debug, no user, and no addresses; it
 * posts through the framework's HTTP module. A host overrides what it knows.
 */
public class DefaultDataTrackerProvider implements IDataTrackerProvider {

    @Override
    public IStrategy getTrackerStrategy() {
        return null;
    }

    @Override
    public boolean isDebugMode() {
        return false;
    }

    @Override
    public String getVestName() {
        return "";
    }

    @Override
    public String getMemberId() {
        return "";
    }

    @Override
    public String getServerAddress() {
        return "";
    }

    @Override
    public String getCmdServerAddress() {
        return "";
    }

    @Override
    public String getInnoServerAddress() {
        return "";
    }

    @Override
    public void postString(String url, HashMap<String, String> headers, String body, final HttpRequestCallback callback) {
        HttpModule.getInstance().enqueuePost(url, headers, body, new ResponseHandler() {
            @Override
            public void onSuccess(HttpRequest req, int statusCode, Object text) {
                callback.onSuccess(statusCode, (String) text);
            }

            @Override
            public void onFailed(HttpRequest req, String message, Throwable e) {
                callback.onFailed(message, e);
            }

            @Override
            public void onCancel(HttpRequest req) {
                callback.onCancel();
            }
        });
    }
}
