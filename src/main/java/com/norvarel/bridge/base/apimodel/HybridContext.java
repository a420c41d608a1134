package com.norvarel.bridge.base.apimodel;

import android.app.Activity;
import android.content.Context;
import android.content.MutableContextWrapper;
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
        // A MutableContextWrapper (a web view made before its screen) is looked through to the
        // Activity it wraps. Any other Context that is not an Activity yields null.
        if (c instanceof MutableContextWrapper) {
            c = ((MutableContextWrapper) c).getBaseContext();
        }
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
