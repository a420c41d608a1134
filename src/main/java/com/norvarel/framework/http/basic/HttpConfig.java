/*
 * Holds process-wide HTTP settings in one lazily created instance, which OkHttpClientFactory reads
 * when it builds clients. As an HttpCallback it passes each onResponse and onError call on to
 * every callback in the callbacks list, in list order. buildUrl resolves relative paths against
 * baseUrl.
 */
package com.norvarel.framework.http.basic;

import android.text.TextUtils;

import com.norvarel.framework.http.model.HttpResponse;
import com.norvarel.framework.http.model.JFError;
import com.norvarel.framework.http.napi.DnsResolver;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Interceptor;

public class HttpConfig extends HttpCallback {
    public String baseUrl = "http://api.service.example";

    public String tag;

    public boolean debugEnabled;

    // 连接 server 的超时时间, 默认 15 秒
    public long connectTimeout = 15;

    // 与 server 进行读写数据的超时时间, 默认 60 秒
    public long readTimeout = 60;

    /**
     * In seconds, like the timeouts above, since OkHttpClientFactory applies all three with
     * TimeUnit.SECONDS.
     */
    public long writeTimeout = 60;

    public boolean retryOnFailure = true;

    // 是否使用 Gzip
    public boolean enableGzip;

    public boolean verifyHostname;

    public boolean trustAllCerts;

    public DnsResolver dnsResolver;
    public List<HttpCallback> callbacks = new ArrayList<>();
    public List<Interceptor> interceptors = new ArrayList<Interceptor>();

    private static HttpConfig instance;

    public List<RequestHook> requestHooks = new ArrayList<>();

    private HttpConfig(){
    }

    public static HttpConfig getInstance() {
        if (instance == null) {
            instance = new HttpConfig();
        }
        return instance;
    }

    public String buildUrl(String baseUrl) {
        if(TextUtils.isEmpty(baseUrl)){
            baseUrl = "";
        }else{
            if(!baseUrl.startsWith("http")){
                if(this.baseUrl.endsWith("/") && baseUrl.startsWith("/")){
                    baseUrl = this.baseUrl + baseUrl.substring(1);
                }else if(this.baseUrl.endsWith("/") || baseUrl.startsWith("/")){
                    baseUrl = this.baseUrl + baseUrl;
                }else{
                    baseUrl = this.baseUrl + "/" + baseUrl;
                }
            }
        }
        return baseUrl;
    }

    @Override
    public void onResponse(HttpResponse httpResponse) {
        for(HttpCallback callback : callbacks){
            callback.onResponse(httpResponse);
        }
    }

    @Override
    public void onError(JFError error) {
        for(HttpCallback callback : callbacks){
            callback.onError(error);
        }
    }
}
