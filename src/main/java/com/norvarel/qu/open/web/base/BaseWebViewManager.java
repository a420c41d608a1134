/*
 * Configures a BaseWebView for page use and then manages its lifecycle. init stores the view and
 * runs four setup steps in order: view flags, WebSettings, user agent, then cookies. After that,
 * visibility changes pause or resume the view by reflection, and recycle tears the view down and
 * drops the reference. The enableHardware flag is read only during init, so it must be set before
 * init is called. originUrl records the first non-empty URL it is given.
 */
package com.norvarel.qu.open.web.base;

import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.norvarel.framework.core.utils.AppUtil;
import com.norvarel.framework.core.utils.ToastUtil;
import com.norvarel.platform.log.PlatformLog;

import java.io.File;

public class BaseWebViewManager {

    protected BaseWebView webView;
    private String originUrl;
    private boolean isPause = false;

    private boolean enableCache = true;
    private boolean enableHardware = true;

    public boolean canScroll = true;

    /**
     * Each setup step reads this.webView, so the view must be assigned before any of them runs.
     */
    public void init(BaseWebView webView) {
        this.webView = webView;
        initWebView();
        initWebSetting();
        initUserAgent();
        initCookie();
    }

    public void initWebView() {
        // Switches to a software layer only when the view is hardware accelerated and
        // setEnableHardware(false) was called before init.
        if (webView.isHardwareAccelerated() && !enableHardware) {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        try {
            // The three removals share one try, so if an earlier call throws, the later ones are
            // skipped, but init still goes on.
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
            webView.removeJavascriptInterface("accessibility");
            webView.removeJavascriptInterface("accessibilityTraversal");
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        webView.setHorizontalScrollBarEnabled(false);
        // Returning true consumes every long press, so the view's default long-press handling does
        // not run.
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
    }

    public WebSettings initWebSetting() {
        WebSettings settings = webView.getSettings();
        // On null the toast is shown and every setting below is skipped, but init still goes on to
        // initUserAgent, which calls getSettings again.
        if (settings == null) {
            ToastUtil.show("发生了一些错误，部分功能不可用，建议重启当前页面！");
            return null;
        }
        settings.setJavaScriptEnabled(true);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        settings.setUseWideViewPort(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setLoadWithOverviewMode(false);

        //设置可以支持缩放
        settings.setSupportZoom(true);
        //不显示内置缩放工具
        settings.setBuiltInZoomControls(false);

        //设置文字大小
        settings.setTextSize(WebSettings.TextSize.NORMAL);


        // ---------------------------------------------------------------
        // 保存数据库和应用缓存信息
        final File cacheDir = webView.getContext().getCacheDir();
        if (cacheDir != null) {
            // For a cache dir of "/data/x/cache" this gives "/data/x/cache/qukan", used for both
            // the database and app-cache paths.
            String cachePath = cacheDir.getAbsolutePath() + File.separator + "qukan";
            settings.setDatabasePath(cachePath);
            settings.setAppCachePath(cachePath);
        }
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        // 此处是设置 缓存大小为50M
        settings.setAppCacheEnabled(true);
        // The app cache limit is 50 * 1024 * 1024 = 52,428,800 bytes.
        settings.setAppCacheMaxSize(50 * 1024 * 1024);
        // ---------------------------------------------------------------
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {

            settings.setMediaPlaybackRequiresUserGesture(true);
        }
        // 允许http https混合显示
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
        }

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB)
            settings.setDisplayZoomControls(false);

        return settings;
    }


    public void initUserAgent() {
        // Keeps the platform's user agent and adds tags to it, for example "<default>
        // quapp_android quapp_version_42" when the version code is 42.
        StringBuilder userAgent = new StringBuilder(webView.getSettings().getUserAgentString());
        userAgent.append(" quapp_android").append(" quapp_version_" + AppUtil.getVersionCode());
        webView.getSettings().setUserAgentString(userAgent.toString());
    }

    public void initCookie() {
        CookieManager.getInstance().setAcceptCookie(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
    }

    public void onWindowVisibilityChanged(int visibility) {

    }

    /**
     * onPause and onResume are looked up and invoked by reflection, and any failure is only
     * logged. isPause is updated even when the call failed. Visibility values other than GONE,
     * INVISIBLE or VISIBLE change nothing.
     */
    public void onVisibilityChanged(int visibility) {
        if (visibility == View.GONE || visibility == View.INVISIBLE) {
            try {
                WebView.class.getMethod("onPause").invoke(webView);
            } catch (Exception e) {
                PlatformLog.logException(e);
            }
            isPause = true;
        } else if (visibility == View.VISIBLE) {
            try {
                WebView.class.getMethod("onResume").invoke(webView);
            } catch (Exception e) {
                PlatformLog.logException(e);
            }
            isPause = false;
        }
    }

    public void onDetachedFromWindow() {

    }

    public boolean saveCacheResource(boolean resource) {
        return false;
    }

    public void setOriginUrl(String url) {
        // The first non-empty URL wins. Setting "a" then "b" keeps "a", while setting null or ""
        // first and then "a" stores "a".
        if (TextUtils.isEmpty(originUrl)) {
            originUrl = url;
        }
    }


    public WebView getWebView() {
        return webView;
    }


    public Activity getActivity() {
        // Casts the view's context directly, so a context that is not an Activity throws
        // ClassCastException.
        return (Activity) webView.getContext();
    }

    public String getOriginUrl() {
        return originUrl;
    }




    /**
     * Returns true only if the view had history and went back one page. It returns false when the
     * view is already at the first page.
     */
    public boolean goBackPage() {
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    /**
     * After this, webView is null, so getWebView returns null and a second recycle does nothing.
     * Any exception during teardown is printed, and webView then stays set.
     */
    public void recycle() {
        try {
            if (webView != null) {
                webView.stopLoading();
                webView.setVisibility(View.GONE);
                webView.removeAllViews();
                webView.destroy();
                webView = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public boolean isNormalUrl(String url) {
        if (url.startsWith("data:")) {
            return false;
        } else {
            return url.contains("://");
        }
    }

    public void setEnableCache(boolean enableCache) {
        this.enableCache = enableCache;
    }

    public boolean isEnableCache() {
        return enableCache;
    }

    public void setEnableHardware(boolean enableHardware) {
        this.enableHardware = enableHardware;
    }
}
