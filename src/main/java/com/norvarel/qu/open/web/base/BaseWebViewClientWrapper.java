/*
 * A WebViewClient base that logs page start, page finish and history updates, and otherwise passes
 * each callback to the platform default. The one place it departs from the default is SSL errors,
 * which it always cancels. Subclasses hold a BaseWebViewManager in the protected field and must
 * supply how request parameters are parsed from a URL and read back. The static injectUrl helper
 * builds a URL variant with a fromcache=1 query flag.
 */
package com.norvarel.qu.open.web.base;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.norvarel.framework.core.log.Logger;
import com.norvarel.platform.log.PlatformLog;

public abstract class BaseWebViewClientWrapper extends WebViewClient {

    /**
     * Manager shared with subclasses; the no-argument constructor creates a fresh one, so this
     * field is never left null by either constructor.
     */
    protected BaseWebViewManager wm;

    public BaseWebViewClientWrapper(BaseWebViewManager wm) {
        this.wm = wm;
    }

    public BaseWebViewClientWrapper() {
        this.wm = new BaseWebViewManager();
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        PlatformLog.log("onPageStarted url: ", url);
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        PlatformLog.log("onPageFinished url ==> ", url);
        super.onPageFinished(view, url);
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        super.onLoadResource(view, url);
    }

    @Override
    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
        Logger.debug("doUpdateVisitedHistory: " + isReload + ", " + url);
        super.doUpdateVisitedHistory(view, url, isReload);
    }

    @TargetApi(11)
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        return super.shouldInterceptRequest(view, url);
    }

    @TargetApi(21)
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        return super.shouldInterceptRequest(view, request);
    }


    @TargetApi(21)
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return super.shouldOverrideUrlLoading(view, request);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {

        return super.shouldOverrideUrlLoading(view, url);
    }



    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        super.onReceivedHttpError(view, request, errorResponse);
    }




    /**
     * Every SSL error is answered with cancel and super is not called, so the load for that
     * resource stops instead of proceeding.
     */
    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {

        handler.cancel();
    }


    /**
     * Puts fromcache=1 first in the query. For "a.com/p?x=1" the '?' is at index 7, so the result
     * is "a.com/p?fromcache=1&x=1". For "a.com/p" there is no '?', so the result is
     * "a.com/p?fromcache=1". Only a '?' after index 0 counts; one at index 0 falls to the append
     * branch.
     */
    protected static String injectUrl(String url) {

        StringBuilder suffixBuilder = new StringBuilder(url);
        int offset = suffixBuilder.indexOf("?");
        if (offset > 0) {
            suffixBuilder.insert(offset + 1, "fromcache=1&");
        } else {
            suffixBuilder.append("?fromcache=1");
        }
        return suffixBuilder.toString();
    }

    /**
     * Subclass hook that turns a URL into request parameters.
     */
    protected abstract BaseUrlParams parseRequestParams(String url);

    /**
     * Subclass hook that returns the request parameters currently held.
     */
    protected abstract BaseUrlParams getRequestParams();
}
