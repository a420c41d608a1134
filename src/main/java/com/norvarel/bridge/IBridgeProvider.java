/*
 * Supplies the bridge with the host's context, its H5 bridge, native id, package name and the web
 * screen class for each engine.
 */
package com.norvarel.bridge;

import android.content.Context;

import com.norvarel.bridge.base.IH5Bridge;

/**
 * What the host app gives the bridge.
 */
public interface IBridgeProvider {
    Context getContext();

    IH5Bridge getH5bridge();

    String getNativeId();

    /**
     * The web screen for an engine of ApiRequest.WebViewOptions.
     */
    Class getWebViewActivityClassForIntent(int engine);

    String getInnoPackageName();
}
