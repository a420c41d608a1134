package com.norvarel.framework.http.basic;

import javax.net.ssl.HttpsURLConnection;

import okhttp3.OkHttpClient;

public class HttpsUtils {

    /**
     * Checks each https host name against its certificate with the platform's verifier.
     */
    public static void verifyHostname(OkHttpClient.Builder builder) {
        builder.hostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier());
    }
}
