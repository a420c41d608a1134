package com.sina.weibo.sdk;

import android.content.Context;
import android.content.pm.PackageManager;

import com.sina.weibo.sdk.auth.AuthInfo;

/**
 * Stand-in for the Weibo SDK (4.x), which is not served. It answers whether the Weibo app is on
 * the device, which it is not here, so nothing is ever shared through it.
 */
public class WbSdk {
    static final String WEIBO_PACKAGE = "com.sina.weibo";

    public static boolean isWbInstall(Context context) {
        try {
            context.getPackageManager().getPackageInfo(WEIBO_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void install(Context context, AuthInfo authInfo) {
    }

    /**
     * Always false here; the Weibo SDK checks the installed Weibo app's support.
     */
    public static boolean supportMultiImage(Context context) {
        return false;
    }
}
