/*
 * Process-wide entry point for the H5 SDK. init or fastInit creates the single QApp, which holds
 * the context and the host's IH5LocaleBridge. Static fields keep the registered activity classes,
 * user agent, flags and optional configuration. init also sets up the JS API resolver, the
 * download module and the web cache; fastInit skips those steps and leaves them to lateInit. get()
 * throws until an init method has run. keep() must follow config() and starts a keep-alive
 * service, and isKeepProcess detects a process whose name ends in ':keep'.
 */
package com.norvarel.qu.open;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.norvarel.bridge.BridgeHelper;
import com.norvarel.bridge.base.JSApiResolver;
import com.norvarel.bridge.base.apimodel.AbstractApiHandler;
import com.norvarel.bridge.base.model.ApiRequest;
import com.norvarel.open.webcache.OfflineConfig;
import com.norvarel.open.webcache.WebCacheImpl;
import com.norvarel.open.webcache.config.WebCacheOptions;
import com.norvarel.platform.log.PlatformLog;
import com.norvarel.qu.open.mdownload.real.QDown;
import com.norvarel.qu.open.web.bridge.basic.CommonUtil;

import java.util.List;

public class QApp {

    private static final String TAG = QApp.class.getSimpleName();

    /**
     * Set once by init or fastInit and never cleared, so every later call to get() returns the
     * first instance.
     */
    private static QApp mInstance;
    private static QAppConfiguration mConfiguration;
    private static Class webViewActivity;
    private static Class x5webViewActivity;
    private static Class transferActivity;

    // webview ua标示
    private static String sCustomUserAgent;


    private Context mContext;
    private IH5LocaleBridge mLocaleBridge;
    /**
     * Raised together with mInstance, and isInitialized needs both. After the first successful
     * init or fastInit, repeat calls to either one are ignored.
     */
    private static volatile boolean mInitialized = false;

    private static boolean webDebuggable;
    private static String nativeId;
    private static boolean enableNewBridge;
    /**
     * The only flag here that defaults to true.
     */
    private static boolean enableBridgeTracker = true;
    private static String packageNameForInno;

    public static String getPackageNameForInno() {
        return packageNameForInno;
    }

    public static void setPackageNameForInno(String packageNameForInno) {
        QApp.packageNameForInno = packageNameForInno;
    }

    public static boolean isWebDebuggable() {
        return webDebuggable;
    }

    public static void setWebDebuggable(boolean webDebuggable) {
        QApp.webDebuggable = webDebuggable;
    }

    public static String getNativeId() {
        return nativeId;
    }

    public static boolean isEnableNewBridge() {
        return enableNewBridge;
    }

    public static void setEnableNewBridge(boolean enableNewBridge) {
        QApp.enableNewBridge = enableNewBridge;
    }

    public static boolean isEnableBridgeTracker() {
        return enableBridgeTracker;
    }

    public static void setEnableBridgeTracker(boolean enableBridgeTracker) {
        QApp.enableBridgeTracker = enableBridgeTracker;
    }

    private QApp(Context context, IH5LocaleBridge localeBridge) {
        mContext = context;
        mLocaleBridge = localeBridge;
    }

    /**
     * Throws IllegalArgumentException until init or fastInit has stored an instance. Callers such
     * as the upload path in IH5LocaleBridge depend on that order.
     */
    public static QApp get() {
        if (mInstance == null) {
            throw new IllegalArgumentException("QApp instance is null.");
        }
        return mInstance;
    }

    private static boolean isInitialized() {
        return mInitialized && mInstance != null;
    }

    public static String getCustomUserAgent() {
        return sCustomUserAgent;
    }

    public static void setCustomUserAgent(String sCustomUserAgent) {
        QApp.sCustomUserAgent = sCustomUserAgent;
    }

    /**
     * 初始化qapp
     *
     * @param localeBridge 原生和h5交互的实现类，需要用户自己实现
     */
    public static synchronized void init(Context context, IH5LocaleBridge localeBridge, String nativeId) {
        // A second call after init or fastInit does nothing: the first context and bridge stay,
        // and the new nativeId is ignored.
        if (!isInitialized()) {
            mInstance = new QApp(context, localeBridge);
            QApp.nativeId = nativeId;
            BridgeHelper.initJSApiResolver();
            mInitialized = true;

            PlatformLog.setEnabled(true);

            // The download and web-cache setup run only after the resolver is ready and the
            // initialised flag is set.
            initQDownload(context);
            initWebCache(context);

            // The configuration is printed only if config() was called before init; otherwise an
            // empty string is logged.
            Log.i(TAG, "QApp config: " + (isConfigured() ? mConfiguration.toString() : ""));
        }
    }

    /**
     * 快速初始化qapp
     * 延迟初始化qwebview相关model
     */
    public static void fastInit(Context context, IH5LocaleBridge localeBridge, String nativeId) {
        // Unlike init, this skips the resolver, download and web-cache setup, so lateInit must be
        // called afterwards to perform them.
        if (!isInitialized()) {
            mInstance = new QApp(context, localeBridge);
            QApp.nativeId = nativeId;
            PlatformLog.setEnabled(true);

            mInitialized = true;
        }
    }

    /**
     * for QApp 快速初始化
     * 延迟初始化qwebview相关model
     */
    public static synchronized void lateInit(Context context) {
        // Runs the three steps that fastInit skips, without checking whether they have already
        // run. Calling it after a full init therefore repeats them.
        BridgeHelper.initJSApiResolver();
        initQDownload(context);
        initWebCache(context);
    }

    private static void initWebCache(Context context) {
        // The web cache is set up only when WebCacheOptions enables it, so those options must be
        // set before init or lateInit.
        if (WebCacheOptions.isEnabled()) {
            WebCacheImpl.init(context, new OfflineConfig.Builder(context)
                    .setVersion(WebCacheOptions.getVersion())
                    .setTestEnv(WebCacheOptions.isTestEnv())
                    .setOfflineEnabled(WebCacheOptions.isOfflineEnabled())
                    .setPriority(WebCacheOptions.getPriority())
                    .setServers(WebCacheOptions.getConfigServer(), WebCacheOptions.getPackageServer())
                    .setMemberProvider(new OfflineConfig.MemberIdProvider() {
                        @Override
                        public String getMemberId() {
                            // Reads the member id from WebCacheOptions on every call instead of
                            // capturing it at setup, so later changes are picked up.
                            return WebCacheOptions.getMemberId();
                        }
                    })
                    .build());
            // Every offline package is checked right after the cache is initialised.
            WebCacheImpl.getInstance().checkAllPackages();
        }
    }

    private static void initQDownload(Context context) {
        QDown.init(context);
    }

    public static void registerCpcSelfApi() {
        // Uses the context stored by init, so it throws if called before QApp is initialised.
        CommonUtil.registerCpcSelfApi(get().getContext());
    }

    public IH5LocaleBridge getLocaleBridge() {
        return this.mLocaleBridge;
    }

    /**
     * Registration works by class: only apiHandler.getClass() reaches the resolver, and a null
     * handler is ignored.
     */
    public void registerApiHandler(AbstractApiHandler apiHandler) {
        if (apiHandler != null) {
            JSApiResolver.registerApiHandler(apiHandler.getClass());
        }
    }

    public void unRegisterApiHandler(AbstractApiHandler apiHandler) {
        if (apiHandler != null) {
            JSApiResolver.unRegisterApiHandler(apiHandler.getClass());
        }
    }

    /**
     * The registered activity classes are plain static slots, so the last call to each register
     * method wins.
     */
    public static void registerX5WebViewActivity(Class wActivity) {
        x5webViewActivity = wActivity;
    }

    public static Class getX5WebViewActivity() {
        return x5webViewActivity;
    }

    public static void registerWebViewActivity(Class wActivity) {
        webViewActivity = wActivity;
    }

    public static Class getWebViewActivity() {
        return webViewActivity;
    }

    public Context getContext() {
        return this.mContext;
    }

    /**
     * Only the first call stores a configuration. Later calls just log, and the earlier values
     * stay.
     */
    public static void config(String appId, String appSecret, String strategyUrl, Context baseContext, Class keepAliveManagerClass) {
        if (mConfiguration == null) {
            mConfiguration = new QAppConfiguration(appId, appSecret, strategyUrl, baseContext, keepAliveManagerClass);
        } else {
            Log.d(TAG, "已添加配置");
        }
    }

    public static QAppConfiguration getConfig() {
        return mConfiguration;
    }

    private static boolean isConfigured() {
        return mConfiguration != null;
    }

    /**
     * Must run after config(), because it reads getConfig() directly. If the base context or the
     * service class is null, it only logs.
     */
    public static void keep() {
        Context context = getConfig().baseContext;
        Class clazz = getConfig().keepAliveManagerClass;

        if (context != null && clazz != null) {
            Log.i(TAG, "正在启动 KeepAliveManager");
            context.startService(new Intent(context, clazz));
        } else {
            Log.i(TAG, String.format("KeepAliveManager 启动失败: %s %s", context, clazz));
        }
    }

    /**
     * Returns true only when the current pid appears in the running-process list with a name
     * ending in ':keep'. For example, 'app:keep' matches and 'app' does not.
     */
    public static boolean isKeepProcess(Context context) {
        //获取当前应用程序管理器
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        //获取当前手机正在运行的应用程序
        List<ActivityManager.RunningAppProcessInfo> appProcesses = am.getRunningAppProcesses();
        int pid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo appProcessInfo : appProcesses) {
            if (appProcessInfo.pid == pid && appProcessInfo.processName.endsWith(":keep")) {
                return true;
            }
        }
        return false;
    }

    public static void registerTransferActivity(Class activity) {
        transferActivity = activity;
    }

    public static Class getTransferActivity() {
        return transferActivity;
    }

    /**
     * Holds the values passed to config(); there are no setters.
     */
    public static class QAppConfiguration {
        private String appId, appSecret, strategyUrl;
        private Context baseContext;
        private Class keepAliveManagerClass;

        public QAppConfiguration(String appId, String appSecret, String strategyUrl, Context baseContext, Class keepAliveManagerClass) {
            this.appId = appId;
            this.appSecret = appSecret;
            this.strategyUrl = strategyUrl;
            this.baseContext = baseContext;
            this.keepAliveManagerClass = keepAliveManagerClass;
        }

        public String getAppId() {
            return appId;
        }

        public String getAppSecret() {
            return appSecret;
        }

        public String getStrategyUrl() {
            return strategyUrl;
        }

        public Context getBaseContext() {
            return baseContext;
        }

        public Class getKeepAliveManagerClass() {
            return keepAliveManagerClass;
        }

        @Override
        public String toString() {
            // 密钥不输出明文
            return String.format("\napp_id: %s\napp_secret: %s\nstrategy_url: %s\n", appId, appSecret != null ? "******" : null, strategyUrl);
        }
    }

}
