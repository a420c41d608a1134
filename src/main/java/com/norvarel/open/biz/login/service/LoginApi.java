/*
 * Posts a request body to a URL with a referer, and returns the raw, unparsed response text
 * through a LoginCallback.
 */
package com.norvarel.open.biz.login.service;

import com.norvarel.open.biz.login.callback.LoginCallback;

/**
 * Sends an account request and answers with the response text.
 */
public interface LoginApi {
    void post(String url, String referer, String body, LoginCallback<String> callback);
}
