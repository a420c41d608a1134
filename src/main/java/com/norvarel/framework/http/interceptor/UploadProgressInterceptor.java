package com.norvarel.framework.http.interceptor;

import com.norvarel.framework.http.body.ProgressRequestBody;
import com.norvarel.framework.http.callback.ResponseCallback;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;

/**
 * Reports the progress of each request body as it is written.
 */
public class UploadProgressInterceptor implements Interceptor {
    private final ResponseCallback callback;

    public UploadProgressInterceptor(ResponseCallback callback) {
        this.callback = callback;
    }

    @Override
    public okhttp3.Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if (request.body() == null) {
            return chain.proceed(request);
        }
        return chain.proceed(request.newBuilder()
                .method(request.method(), new ProgressRequestBody(request.body(), callback)).build());
    }
}
