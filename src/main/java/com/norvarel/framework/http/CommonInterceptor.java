package com.norvarel.framework.http;

import com.norvarel.framework.core.common.App;
import com.norvarel.framework.core.utils.AppUtil;
import com.norvarel.framework.core.utils.DeviceUtil;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Names the app on every request: its package, version and OS in the User-Agent.
 */
public class CommonInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        String agent = App.get().getPackageName() + "/" + AppUtil.getVersionName()
                + " (Android " + DeviceUtil.getOsVersion() + "; " + DeviceUtil.getModel() + ")";
        return chain.proceed(request.newBuilder().header("User-Agent", agent).build());
    }
}
