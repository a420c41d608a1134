package com.norvarel.framework.http;

import android.text.TextUtils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Keeps the A/B experiment id a server answers in the "Ab-Id" header and sends it back on every
 * later request.
 */
public class AbIdCacheInterceptor implements Interceptor {
    private static final String HEADER = "Ab-Id";
    private static volatile String abId;

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if (!TextUtils.isEmpty(abId) && request.header(HEADER) == null) {
            request = request.newBuilder().header(HEADER, abId).build();
        }
        Response response = chain.proceed(request);
        String answered = response.header(HEADER);
        if (!TextUtils.isEmpty(answered)) {
            abId = answered;
        }
        return response;
    }
}
