package com.norvarel.game.common.provider;

import com.norvarel.framework.http.napi.HttpModule;
import com.norvarel.framework.http.napi.HttpRequest;
import com.norvarel.framework.http.napi.handler.ResponseHandler;
import com.norvarel.open.biz.login.callback.LoginCallback;
import com.norvarel.open.biz.login.repository.LoginApiException;
import com.norvarel.open.biz.login.service.LoginApi;

import java.util.HashMap;
import java.util.Map;

/**
 * The login library's transport: posts the JSON body through the framework's HTTP module and
 * hands the answer's text back on the main thread.
 */
public class LoginApiProvider implements LoginApi {

    @Override
    public void post(String url, String referer, String body, final LoginCallback<String> callback) {
        Map<String, String> headers = new HashMap<>();
        if (referer != null) {
            headers.put("Referer", referer);
        }
        HttpModule.getInstance().enqueuePost(url, headers, body, new ResponseHandler() {
            @Override
            public void onSuccess(HttpRequest req, int statusCode, Object text) {
                if (statusCode == 200) {
                    callback.onSuccess((String) text);
                } else {
                    callback.onFailure(new LoginApiException(statusCode, "http " + statusCode));
                }
                callback.onComplete();
            }

            @Override
            public void onFailed(HttpRequest req, String message, Throwable e) {
                callback.onFailure(e);
                callback.onComplete();
            }

            @Override
            public void onCancel(HttpRequest req) {
                callback.onCancel();
                callback.onComplete();
            }
        });
    }
}
