package com.norvarel.framework.http.okhttp.callback;

import okhttp3.Call;

/**
 * The answer of a request as text, or its error.
 */
public abstract class StringCallback {
    public abstract void onResponse(String response, int id);

    public abstract void onError(Call call, Exception e, int id);
}
