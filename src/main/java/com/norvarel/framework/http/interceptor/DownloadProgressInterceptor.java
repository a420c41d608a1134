package com.norvarel.framework.http.interceptor;

import com.norvarel.framework.http.body.ProgressResponseBody;
import com.norvarel.framework.http.callback.ResponseCallback;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Reports the progress of each response body as it is read.
 */
public class DownloadProgressInterceptor implements Interceptor {
    private final ResponseCallback callback;

    public DownloadProgressInterceptor(ResponseCallback callback) {
        this.callback = callback;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Response response = chain.proceed(chain.request());
        return response.newBuilder().body(new ProgressResponseBody(response.body(), callback)).build();
    }
}
