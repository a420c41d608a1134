/*
 * Answers the bridge's questions from QApp. The context and the local H5 bridge come from its
 * instance, and the native id, activity classes and Inno package name from its static methods.
 * Nothing is cached here, so each call reads QApp's current value.
 */
package com.norvarel.qu.open.provider;

import android.content.Context;

import com.norvarel.bridge.IBridgeProvider;
import com.norvarel.bridge.base.IH5Bridge;
import com.norvarel.bridge.base.model.ApiRequest;
import com.norvarel.qu.open.QApp;

/**
 * What QApp was given, for the bridge.
 */
public class BridgeProvider implements IBridgeProvider {

    @Override
    public Context getContext() {
        return QApp.get().getContext();
    }

    @Override
    public IH5Bridge getH5bridge() {
        return QApp.get().getLocaleBridge();
    }

    @Override
    public String getNativeId() {
        return QApp.getNativeId();
    }

    @Override
    public Class getWebViewActivityClassForIntent(int engine) {
        // ENGINE_X5 chooses the X5 web view activity; every other engine value gets the plain one.
        return engine == ApiRequest.WebViewOptions.ENGINE_X5 ? QApp.getX5WebViewActivity() : QApp.getWebViewActivity();
    }

    @Override
    public String getInnoPackageName() {
        return QApp.getPackageNameForInno();
    }
}
