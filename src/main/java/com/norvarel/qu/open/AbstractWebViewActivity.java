package com.norvarel.qu.open;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.norvarel.bridge.base.commoninterface.IQRuntimeActivity;
import com.norvarel.open.webcache.WebCacheInterceptor;
import com.norvarel.platform.datatracker.DataTracker;
import com.norvarel.qu.open.view.WebErrorView;
import com.norvarel.qu.open.web.base.BaseUrlParams;
import com.norvarel.qu.open.web.base.BaseWebView;
import com.norvarel.qu.open.web.base.BaseWebViewClientWrapper;
import com.norvarel.qu.open.web.base.BaseWebViewManager;

import java.util.HashMap;

/**
 * A web screen on the system's web view with the JavaScript bridge. It loads the URL of the
 * Const.WEBVIEW_URL extra, answers cached pages from the offline web cache, shows the error view
 * when the page fails, and carries the toolbar of getToolbarLayoutId, which the page can show,
 * hide and colour.
 */
public abstract class AbstractWebViewActivity extends Activity implements IQRuntimeActivity, View.OnClickListener {
    protected BaseWebView webView;
    private final BaseWebViewManager webViewManager = new BaseWebViewManager();
    private RelativeLayout toolbarLayout;
    private WebErrorView errorView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.norvarel.qu.open.web.R.layout.activity_base_webview);
        toolbarLayout = findViewById(R.id.q_toolbar_container);
        if (getToolbarLayoutId() != 0) {
            LayoutInflater.from(this).inflate(getToolbarLayoutId(), toolbarLayout, true);
        }
        errorView = findViewById(R.id.q_web_error);
        webView = new BaseWebView(this);
        ((FrameLayout) findViewById(R.id.q_web_container)).addView(webView);
        webViewManager.init(webView);
        webView.setWebViewClient(new BaseWebViewClientWrapper(webViewManager) {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                errorView.setVisibility(View.GONE);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                WebResourceResponse cached = WebCacheInterceptor.intercept(view.getContext(), request.getUrl().toString());
                return cached != null ? cached : super.shouldInterceptRequest(view, request);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                if (request.isForMainFrame()) {
                    errorView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            protected BaseUrlParams parseRequestParams(String url) {
                return new BaseUrlParams(url);
            }

            @Override
            protected BaseUrlParams getRequestParams() {
                return new BaseUrlParams(webViewManager.getOriginUrl());
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                onTitleChanged(title);
            }
        });
        errorView.setListener(new WebErrorView.ErrorClickListener() {
            @Override
            public void onRefreshClick() {
                errorView.setVisibility(View.GONE);
                webView.reload();
            }

            @Override
            public void onReportClick() {
                HashMap<String, Object> extend = new HashMap<>();
                extend.put("url", webViewManager.getOriginUrl());
                DataTracker.newEvent().page("/web/error").event("report").extendInfo(extend).track();
            }

            @Override
            public void onServiceClick() {
            }
        });
        String url = getIntent().getStringExtra(Const.WEBVIEW_URL);
        webViewManager.setOriginUrl(url);
        webView.loadUrl(url);
    }

    protected RelativeLayout getToolbarLayout() {
        return toolbarLayout;
    }

    /**
     * The toolbar's layout; 0 for none.
     */
    protected int getToolbarLayoutId() {
        return 0;
    }

    public void onTitleChanged(String title) {
    }

    @Override
    public void showToolBar() {
        toolbarLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideToolBar() {
        toolbarLayout.setVisibility(View.GONE);
    }

    @Override
    public void setToolBarColor(int tintColor, int bgColor) {
        toolbarLayout.setBackgroundColor(bgColor);
    }

    /**
     * The toolbar's back action.
     */
    @Override
    public void onClick(View v) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        if (!webViewManager.goBackPage()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        webViewManager.recycle();
        super.onDestroy();
    }
}
