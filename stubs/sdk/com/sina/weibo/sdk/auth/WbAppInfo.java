package com.sina.weibo.sdk.auth;

/**
 * Stand-in for the Weibo SDK's installed-app info.
 */
public class WbAppInfo {
    private int supportVersion;

    public int getSupportVersion() {
        return supportVersion;
    }
}
