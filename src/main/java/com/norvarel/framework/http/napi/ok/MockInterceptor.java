package com.norvarel.framework.http.napi.ok;

import java.io.IOException;
import java.util.Random;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Debug mode only: delays each request and fails the given share of them.
 */
class MockInterceptor implements Interceptor {
    private final int delayMs;
    private final float failRate;
    private final Random random = new Random();

    MockInterceptor(int delayMs, float failRate) {
        this.delayMs = delayMs;
        this.failRate = failRate;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        try {
            Thread.sleep(delayMs);
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
        if (random.nextFloat() < failRate) {
            throw new IOException("mock failure");
        }
        return chain.proceed(chain.request());
    }
}
