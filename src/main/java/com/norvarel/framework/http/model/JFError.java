/*
 * Unchecked Error that may hold a Retrofit response; the response's error body is read lazily and
 * cached in a field.
 */
package com.norvarel.framework.http.model;

import android.text.TextUtils;

import com.norvarel.framework.core.log.Logger;

import java.io.IOException;

import retrofit2.Response;

public class JFError extends Error {

    public final Response response;
    private String body;

    public JFError() {
        this.response = null;
    }

    public JFError(Response response) {
        this.response = response;
    }

    public JFError(String detailMessage) {
        super(detailMessage);
        response = null;
    }

    public JFError(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
        response = null;
    }

    public JFError(Throwable throwable) {
        super(throwable);
        response = null;
    }

    /**
     * Returns the cached body, otherwise reads it from the response's error body, or gives an
     * empty string when neither exists; if reading throws, null is returned, and an empty read is
     * not cached, so the next call reads again.
     */
    public String getBody() {
        if (!TextUtils.isEmpty(body)) return body;
        else if (response != null && response.errorBody() != null) {
            try {
                body = new String(response.errorBody().bytes());
            } catch (IOException e) {
                e.printStackTrace();
            }
            Logger.d(body);
            return body;
        }
        return "";
    }
}
