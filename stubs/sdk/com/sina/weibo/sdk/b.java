package com.sina.weibo.sdk;

import android.content.Context;

import com.sina.weibo.sdk.auth.WbAppInfo;

/**
 * Stand-in for the Weibo SDK's app-info lookup: with no Weibo app on the device there is no info.
 */
public class b {

    public static b a(Context context) {
        return new b();
    }

    public WbAppInfo a() {
        return null;
    }
}
