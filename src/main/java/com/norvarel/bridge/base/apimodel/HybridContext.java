package com.norvarel.bridge.base.apimodel;

import android.app.Activity;
import android.content.Context;
import android.view.View;

/**
 * Ties a bridge call to its web view. Both context accessors return null until setWebView is given
 * a non-null view.
 */
public class HybridContext {
    public View mWebView;
    public Activity getActivity(){
        Context c = getContext();
        Activity act=null;
        // Only a Context that is itself an Activity is returned. A wrapper around one yields null.
        if (c != null && c instanceof Activity) {
            act = (Activity) c;
        }
        return act;
    }
    public Context getContext(){
        return mWebView != null ? mWebView.getContext() : null;
    }
    public View getWebView() {
        return mWebView;
    }
    public void setWebView(View webView){
        mWebView=webView;
    }
}
