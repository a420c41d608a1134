package com.norvarel.game.words;

import android.app.Application;

import com.norvarel.framework.core.common.App;
import com.norvarel.game.words.provider.GameLocaleBridge;
import com.norvarel.game.words.ui.X5WebViewActivity;
import com.norvarel.open.biz.login.config.LoginConfig;
import com.norvarel.open.manager.JFIdentifierManager;
import com.norvarel.open.webcache.config.WebCacheOptions;
import com.norvarel.platform.datatracker.DataTracker;
import com.norvarel.qu.open.QApp;
import com.norvarel.qu.open.QWebViewActivity;
import com.norvarel.qu.open.share.QShareApi;

/**
 * Sets up what the screens need before the first one starts, from the app's settings
 * (res/values/settings.xml).
 */
public class GameApplication extends Application {

    /**
     * An address on the app's server (the setting server_url).
     */
    public static String serverUrl(String path) {
        return App.get().getString(R.string.server_url) + path;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        App.init(this);
        LoginConfig.getInstance().init(getString(R.string.passport_app_id), getString(R.string.passport_app_key),
                getString(R.string.passport_secret), serverUrl("passport/"), false, false);
        QShareApi.setAppidConfig(new QShareApi.AppIdConfig(getString(R.string.wechat_app_id),
                getString(R.string.qq_app_id), getString(R.string.weibo_app_id)));
        JFIdentifierManager.getInstance().initIdentifier(this);
        DataTracker.init(this);
        WebCacheOptions.init(getResources().getBoolean(R.bool.web_cache_enabled), getString(R.string.web_cache_version),
                getResources().getInteger(R.integer.web_cache_priority), true, false,
                serverUrl("webcache"), serverUrl("webcache"));
        QApp.registerX5WebViewActivity(X5WebViewActivity.class);
        QApp.registerWebViewActivity(QWebViewActivity.class);
        QApp.init(this, new GameLocaleBridge(), getString(R.string.native_id));
        QApp.registerCpcSelfApi();
    }
}
