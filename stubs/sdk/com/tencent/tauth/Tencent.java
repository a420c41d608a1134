package com.tencent.tauth;

import android.content.Context;

/**
 * Stand-in for the QQ open SDK, which is not served: there is no QQ session on this device, so
 * logging out has nothing to end.
 */
public class Tencent {
    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    /**
     * Empty here; the QQ SDK clears its stored login.
     */
    public void logout(Context context) {
    }
}
