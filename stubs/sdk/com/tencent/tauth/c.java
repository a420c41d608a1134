package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Stand-in for the QQ SDK's share client, which is not served. It answers whether QQ is on the
 * device (it is not here); a share without QQ ends in an error.
 */
public class c {
    private static final String QQ_PACKAGE = "com.tencent.mobileqq";
    public static c a(String appId, Context context) {
        return new c();
    }

    /**
     * Whether QQ is installed.
     */
    public boolean b(Activity activity) {
        try {
            activity.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Share to QQ.
     */
    public void a(Activity activity, Bundle params, b listener) {
        listener.onError(new d(-6, "QQ is not installed", null));
    }

    /**
     * Share to Qzone.
     */
    public void b(Activity activity, Bundle params, b listener) {
        listener.onError(new d(-6, "QQ is not installed", null));
    }

    /**
     * Publish to Qzone.
     */
    public void c(Activity activity, Bundle params, b listener) {
        listener.onError(new d(-6, "QQ is not installed", null));
    }

    /**
     * Hands an activity result of a QQ screen to the listener; there is none without QQ.
     */
    public static boolean a(int requestCode, int resultCode, Intent data, b listener) {
        return false;
    }
}
