package com.norvarel.framework.http.interceptor;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Interceptor;

/**
 * Interceptors added to every client the basic layer builds.
 */
public class InterceptorRegistry {
    private static final List<Interceptor> interceptors = new CopyOnWriteArrayList<>();

    public static List<Interceptor> getInterceptors() {
        return interceptors;
    }
}
