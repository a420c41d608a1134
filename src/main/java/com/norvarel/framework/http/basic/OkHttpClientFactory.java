/*
 * Builds OkHttpClient instances from the HttpConfig singleton. createBuilder reads the config on
 * each call, so changes to HttpConfig apply only to clients built afterwards. Every client gets
 * the same timeouts, one shared disk cache, the optional DNS resolver, the config interceptors and
 * then those from InterceptorRegistry. The download and upload variants add a progress interceptor
 * last.
 */
package com.norvarel.framework.http.basic;

import com.norvarel.framework.core.common.App;
import com.norvarel.framework.http.callback.ResponseCallback;
import com.norvarel.framework.http.interceptor.DownloadProgressInterceptor;
import com.norvarel.framework.http.interceptor.InterceptorRegistry;
import com.norvarel.framework.http.interceptor.UploadProgressInterceptor;
import com.norvarel.framework.http.napi.util.DnsFactory;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.OkHttpClient.Builder;

public class OkHttpClientFactory {

    private HttpConfig config;
    private static volatile OkHttpClientFactory instance;
    private static Cache httpCache;

    private OkHttpClientFactory(){
        config = HttpConfig.getInstance();
    }

    public static OkHttpClientFactory getInstance(){
        if(instance == null){
            instance = new OkHttpClientFactory();
        }
        return instance;
    }

    private Builder newBuilder(){
        return createBuilder(null);
    }

    /**
     * Application interceptors run in the order they are added: config ones, then registry ones,
     * then the passed interceptor. newBuilder passes null, which adds nothing.
     */
    private Builder createBuilder(Interceptor interceptor) {
        Builder builder = new Builder();
        // 连接 server 的超时时间
        builder.connectTimeout(config.connectTimeout, TimeUnit.SECONDS);
        // 与 server 进行读写数据的超时时间
        builder.readTimeout(config.readTimeout, TimeUnit.SECONDS);
        // 与 server 进行读写数据的超时时间
        builder.writeTimeout(config.writeTimeout, TimeUnit.SECONDS);
        // 当请求失败时, 进行重连
        builder.retryOnConnectionFailure(true);

        //自定义缓存路径
        File sdcache = App.get().getCacheDir();
        if(sdcache != null) {
            // All clients share one 30 * 1024 * 1024 = 31,457,280 byte cache in cacheDir/HttpCache.
            File cacheDir = new File(sdcache.getAbsolutePath(), "HttpCache");
            builder.cache(sharedCache(cacheDir));
        }

        if(config.dnsResolver != null){
            builder.dns(DnsFactory.createDns(config.dnsResolver));
        }

        if(config.interceptors != null && config.interceptors.size() > 0){
            builder.interceptors().addAll(config.interceptors);
        }

        List<Interceptor> requestInterceptors = InterceptorRegistry.getInterceptors();
        if(requestInterceptors != null && requestInterceptors.size() > 0){
            builder.interceptors().addAll(requestInterceptors);
        }

        if(interceptor != null){
            builder.addInterceptor(interceptor);
        }

        if (config.enableGzip) {
        }

        // When verifyHostname is set, the builder is handed to HttpsUtils.verifyHostname to be
        // configured there.
        if(config.verifyHostname){
            HttpsUtils.verifyHostname(builder);
        }
        return builder;
    }

    /**
     * One cache a folder: two caches over the same files would corrupt them.
     */
    private static synchronized Cache sharedCache(File cacheDir) {
        // A call with the same folder returns the existing Cache, while a different folder
        // replaces the static one; the lock keeps creation to one thread at a time.
        if (httpCache == null || !httpCache.directory().equals(cacheDir)) {
            httpCache = new Cache(cacheDir, 30 * 1024 * 1024);
        }
        return httpCache;
    }

    public OkHttpClient buildClient(){
        return newBuilder().build();
    }

    /**
     * The progress interceptor is added after the shared ones, so it runs last among the
     * application interceptors on the way to the network.
     */
    public OkHttpClient buildDownloadClient(ResponseCallback progressResponseCallback){
        Builder builder = newBuilder();
        DownloadProgressInterceptor downloadInterceptor =
                new DownloadProgressInterceptor(progressResponseCallback);
        builder.addInterceptor(downloadInterceptor);
        return builder.build();
    }

    /**
     * Each call builds a new client; the upload interceptor is likewise added after the shared
     * ones.
     */
    public OkHttpClient buildUploadClient(ResponseCallback progressResponseCallback){
        Builder builder = newBuilder();
        UploadProgressInterceptor uploadInterceptor =
                new UploadProgressInterceptor(progressResponseCallback);
        builder.addInterceptor(uploadInterceptor);
        return builder.build();
    }
}
