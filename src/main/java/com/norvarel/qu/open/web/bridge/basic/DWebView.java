/*
 * Extends the system WebView into a two-way JavaScript bridge. init configures the settings, wraps
 * all chrome events in a DefaultWebChromeClient, and exposes an InnerJavascriptInterface that
 * reads the shared javaScriptNamespaceInterfaces map, so objects added later through
 * addJavascriptObject become callable by the page. Native-to-page calls go through callHandler,
 * which either queues a CallInfo in DefaultJavaScriptApi's list or evaluates
 * window._handleMessageFromNative at once, with replies matched by id through handlerMap.
 * Page-to-native results come back through onComplete, every script runs on the main thread, and
 * scripts are dropped once destroy has been called.
 */
package com.norvarel.qu.open.web.bridge.basic;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.MutableContextWrapper;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.norvarel.bridge.base.apimodel.HybridContext;
import com.norvarel.bridge.base.commoninterface.IWebView;
import com.norvarel.bridge.function.ad.IBiddingAdWebView;
import com.norvarel.framework.core.utils.JSONUtils;
import com.norvarel.qu.open.web.qruntime.QWebUtil;

import org.json.JSONObject;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 基于系统 WebView 的 JS 桥接 WebView
 * <p>
 * 初始化时设置常用的 {@link WebSettings}
 */
public abstract class DWebView extends WebView implements IBiddingAdWebView, OnWebViewBridgeCallBack, IWebView {

    private static final String BRIDGE_NAME = "_dsbridge";
    private static final String DEFAULT_JAVASCRIPT_OBJECT_NAME = "_dsb";
    public String tag;
    private int callID = 0;
    /**
     * Namespace name to bridge object; the same map instance is given to InnerJavascriptInterface
     * and DefaultJavaScriptApi, so entries added or removed here are seen by both without
     * registering again.
     */
    private Map<String, Object> javaScriptNamespaceInterfaces = new HashMap<>();
    /**
     * Native-to-page calls waiting for a reply, keyed by callbackId; the map is shared with
     * DefaultJavaScriptApi, which receives the page's answers.
     */
    private Map<Integer, OnReturnValue> handlerMap = new HashMap<>();
    //方法名 -> 所属 feature 命名空间
    private Map<String, String> featureMethods = new ConcurrentHashMap<>();
    /**
     * Initialized after the WebView super constructor returns and before init reads it, so
     * getContext is already usable.
     */
    private String APP_CACHE_DIRNAME = getContext().getFilesDir().getAbsolutePath() + "/webcache";
    private DefaultWebChromeClient defaultChromeClient;
    private InnerJavascriptInterface innerJavascriptInterface;
    private DefaultJavaScriptApi mDefaultJavaScriptApi;
    private JavascriptCloseWindowListener javascriptCloseWindowListener;
    /**
     * Set by destroy and cleared by onAttachedToWindow; every load and script path checks it
     * before calling the platform.
     */
    private boolean destroy;
    private Handler mainHandler;
    private HybridContext mContext;
    private Context mAndroidContext;

    public DWebView(Context context) {
        super(context);
        mainHandler = new Handler(Looper.getMainLooper());
        mAndroidContext = context;
        init();
    }

    public DWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mainHandler = new Handler(Looper.getMainLooper());
        mAndroidContext = context;
        init();
    }

    public DWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mainHandler = new Handler(Looper.getMainLooper());
        mAndroidContext = context;
        init();
    }

    public HybridContext getHybridContext() {
        return mContext;
    }

    @Override
    public void setWebChromeClient(WebChromeClient client) {
        // WebView's own constructor can call this before init has created defaultChromeClient, and
        // such a call is ignored; after that, the given client is wrapped by the default one
        // instead of replacing it, so bridge handling stays installed.
        if (defaultChromeClient != null)
            defaultChromeClient.setWebChromeClient(client);
    }

    /**
     * 仅 Android 4.4 及以上生效
     */
    public static void setWebContentsDebuggingEnabled(boolean enabled) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(enabled);
        }
    }

    /**
     * @param disable true 不拦截js弹窗 ,false反之
     */
    public void disableJavascriptDialogBlock(boolean disable) {
        // The flag is inverted: disable=true sets block to false, and the JS API and the chrome
        // client are always set together so they agree.
        if (mDefaultJavaScriptApi != null) mDefaultJavaScriptApi.setAlertBoxBlock(!disable);
        if (defaultChromeClient != null) defaultChromeClient.setAlertBoxBlock(!disable);
    }

    public void setJavascriptCloseWindowListener(JavascriptCloseWindowListener javascriptCloseWindowListener) {
        this.javascriptCloseWindowListener = javascriptCloseWindowListener;
        // init builds mDefaultJavaScriptApi while this listener is still null, so a listener set
        // after construction reaches the API only through this push.
        if (mDefaultJavaScriptApi != null) mDefaultJavaScriptApi.setCloseWindowListener(javascriptCloseWindowListener);
    }

    public void setContext(Activity context) {
        // Has an effect only when the view was created with a MutableContextWrapper; otherwise the
        // call does nothing.
        if (getContext() instanceof MutableContextWrapper) {
            ((MutableContextWrapper) getContext()).setBaseContext(context);
        }
    }

    /**
     * 初始化 settings 并注册 JS 桥接对象
     */
    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void init() {
        WebSettings settings = getSettings();
        settings.setDomStorageEnabled(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptThirdPartyCookies(this, true);
            // From API 21 mixed content is never allowed; older versions keep the platform
            // default.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        settings.setAllowFileAccess(false); // can not load local file
        settings.setAppCacheEnabled(false);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);// 按照缓存策略加载
        settings.setJavaScriptEnabled(true); //开启js
        settings.setLoadWithOverviewMode(true);
        settings.setAppCachePath(APP_CACHE_DIRNAME);
        settings.setUseWideViewPort(true);
        // Built before addInternalJavascriptObject so the chrome client, the JS API and this
        // interface all share one namespace map from the start.
        innerJavascriptInterface = new InnerJavascriptInterface(mAndroidContext, "WebView",
                this, javaScriptNamespaceInterfaces);
        defaultChromeClient = new DefaultWebChromeClient(innerJavascriptInterface);
        super.setWebChromeClient(defaultChromeClient);
        addInternalJavascriptObject();
        // JELLY_BEAN is API 16, so the named interface is added only from API 17; below that, the
        // bridge name is appended to the user agent string instead.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            addJavascriptInterface(innerJavascriptInterface, BRIDGE_NAME);
        } else {
            settings.setUserAgentString(settings.getUserAgentString() + " " + BRIDGE_NAME);
        }

        mContext = new HybridContext();
        mContext.setWebView(this);
        // Both the remote-debugging switch and the interface's debug flag follow
        // QWebUtil.isWebViewDebuggable.
        setWebContentsDebuggingEnabled(QWebUtil.isWebViewDebuggable());
        innerJavascriptInterface.setDebug(QWebUtil.isWebViewDebuggable());
    }

    @Keep
    private void addInternalJavascriptObject() {
        mDefaultJavaScriptApi = new DefaultJavaScriptApi(javaScriptNamespaceInterfaces, featureMethods, this,
                javascriptCloseWindowListener, handlerMap);
        // Registered under "_dsb", which addFeatureMethod skips, so the default API's methods
        // never enter featureMethods.
        addJavascriptObject(mDefaultJavaScriptApi, DEFAULT_JAVASCRIPT_OBJECT_NAME);
    }

    private void _evaluateJavascript(String script) {
        // From API 19 this uses evaluateJavascript with no result callback; earlier versions send
        // a javascript: URL through super.loadUrl, which bypasses this class's loadUrl, so the
        // origin URL and the queued call list stay untouched.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            super.evaluateJavascript(script, null);
        } else {
            super.loadUrl("javascript:" + script);
        }
    }

    @Override
    public void onAlertMsg(final String msg) {
        // JSONObject.quote turns the message into an escaped JS string literal, so quotes and
        // newlines in msg cannot break the alert call.
        evaluateJavascript(String.format("alert(%s)", JSONObject.quote("DEBUG ERR MSG:\n" + msg)));
    }

    @Override
    public void onComplete(String callback, Object result, boolean complete) {//complete = true 则执行后删除回调
        try {
            if (callback != null) {
                String callbackName = JSONObject.quote(callback);
                // Example: callback "cb" with result 5 gives window["cb"](5); via
                // JSONUtils.toJson; a String result is inserted unquoted only if CommonUtil.isJson
                // accepts it, otherwise it is quoted as a JS string.
                String script = String.format("window[%s](%s);", callbackName, result instanceof String ?
                        (CommonUtil.isJson(result.toString()) ?
                                result.toString() : JSONObject.quote(result.toString())) : JSONUtils.toJson(result));
                // With complete true the script also deletes window["cb"], so the page callback
                // fires once; with false it stays for further results.
                evaluateJavascript(complete ? script + "delete window[" + callbackName + "]" : script);
            }
        } catch (Exception e) {
            // Any failure while building or sending the script is only printed, and the page
            // callback is then not called.
            e.printStackTrace();
        }
    }

    @Override
    public void evaluateJavascript(final String script) {
        // Runs inline on the main thread, otherwise posts to it; destroy is read when the runnable
        // runs, so a script posted before destroy but run after it is dropped.
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (!destroy) _evaluateJavascript(script);
            }
        });
    }

    @Override
    public void loadUrl(String url) {
        if (!destroy){
            // The origin URL is recorded before the branch, so it is set even for javascript:
            // URLs.
            if (innerJavascriptInterface != null) innerJavascriptInterface.setOriginUrl(url);
            if (url != null && url.startsWith("javascript:")) {
                super.loadUrl(url);
            } else {
                // A page load replaces the call list with an empty one, so calls queued for the
                // old page are discarded and later callHandler calls queue instead of being sent
                // directly.
                if (mDefaultJavaScriptApi != null) mDefaultJavaScriptApi.setCallInfoList(new ArrayList<CallInfo>());
                super.loadUrl(url);
            }
        }
    }

    @Override
    public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        if (!destroy){
            if (innerJavascriptInterface != null) innerJavascriptInterface.setOriginUrl(url);
            if (url != null && url.startsWith("javascript:")) {
                super.loadUrl(url, additionalHttpHeaders);
            } else {
                if (mDefaultJavaScriptApi != null) mDefaultJavaScriptApi.setCallInfoList(new ArrayList<CallInfo>());
                super.loadUrl(url, additionalHttpHeaders);
            }
        }
    }

    @Override
    public void reload() {
        if (!destroy){
            // Clears queued calls the same way a URL load does, but keeps the recorded origin URL.
            if (mDefaultJavaScriptApi != null) mDefaultJavaScriptApi.setCallInfoList(new ArrayList<CallInfo>());
            super.reload();
        }
    }

    @Override
    public void loadData(String data, @Nullable String mimeType, @Nullable String encoding) {
        // Unlike loadUrl, the data-loading paths neither record an origin URL nor reset the call
        // list.
        if (!destroy){
            super.loadData(data,mimeType,encoding);
        }
    }

    @Override
    public void loadDataWithBaseURL(@Nullable String baseUrl, String data, @Nullable String mimeType, @Nullable String encoding, @Nullable String historyUrl) {
        if (!destroy){
            super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
        }
    }

    @Override
    public void destroy() {
        // Set before super.destroy so that scripts already posted to the main thread see it and
        // skip.
        destroy = true;
        super.destroy();
    }

    @Override
    protected void onAttachedToWindow() {
        // Attaching a destroyed view again clears the flag, so loads and scripts are accepted
        // again.
        destroy = false;
        super.onAttachedToWindow();
    }

    private void dispatchJavascriptCall(CallInfo info) {
        // CallInfo.toString supplies the argument passed to window._handleMessageFromNative.
        evaluateJavascript(String.format("window._handleMessageFromNative(%s)", info.toString()));
    }

    /**
     * synchronized guards callID and handlerMap for callers on different threads; ids start at 1
     * and grow by one for each call, including calls without a handler.
     */
    public synchronized <T> void callHandler(String method, Object[] args, OnReturnValue<T> handler) {
        CallInfo callInfo = new CallInfo(method, ++callID, args);
        if (handler != null) {
            handlerMap.put(callInfo.callbackId, handler);
        }
        // While DefaultJavaScriptApi holds a list, the call is only queued and nothing reaches the
        // page here; it is evaluated at once only when there is no list.
        if (mDefaultJavaScriptApi != null && mDefaultJavaScriptApi.getCallInfoList() != null) {
            mDefaultJavaScriptApi.getCallInfoList().add(callInfo);
        } else {
            dispatchJavascriptCall(callInfo);
        }
    }

    @Override
    public void callHandler(String method, Object[] args) {
        callHandler(method, args, null);
    }

    public <T> void callHandler(String method, OnReturnValue<T> handler) {
        callHandler(method, null, handler);
    }

    public void hasJavascriptMethod(String handlerName, OnReturnValue<Boolean> existCallback) {
        // Asks the page-side "_hasJavascriptMethod" handler about handlerName; the Boolean reply
        // arrives through existCallback.
        callHandler("_hasJavascriptMethod", new Object[]{handlerName}, existCallback);
    }

    @Override
    public ViewGroup getWebHolder() {
        return this;
    }


    /**
     * 注册 JS 对象，并登记其 feature 方法
     *
     * @param tagName 命名空间，null 视为 ""
     */
    @Override
    public void addJavascriptObject(Object object, String tagName) {
        if (tagName == null) {
            tagName = "";
        }
        // A null object is not stored, and addFeatureMethod also returns early for it; adding the
        // same name again replaces the earlier object.
        if (object != null) {
            javaScriptNamespaceInterfaces.put(tagName, object);
        }

        addFeatureMethod(object, tagName);
    }

    /**
     * 仅为非空且非默认命名空间的对象登记 feature 方法
     */
    private void addFeatureMethod(Object obj, String featureName) {
        if (TextUtils.isEmpty(featureName) || TextUtils.equals(featureName, DEFAULT_JAVASCRIPT_OBJECT_NAME)
                || obj == null) return;
        Class cls = obj.getClass();
        if (cls == null) return;
        Method[] methods = cls.getMethods();
        if (methods == null || methods.length == 0) return;
        for (Method method : methods) {
            // Checks the public methods from getMethods, inherited ones included; each one
            // CommonUtil.isJavascriptAnnotation accepts is mapped to this namespace, overwriting
            // any earlier mapping of that name.
            if (CommonUtil.isJavascriptAnnotation(method)) {
                featureMethods.put(method.getName(), featureName);
            }
        }
    }

    public void removeJavascriptObject(String tagName) {
        if (tagName == null) {
            tagName = "";
        }
        // Because the map is shared, the object stops being reachable by the page right away; a
        // null name removes the "" namespace.
        javaScriptNamespaceInterfaces.remove(tagName);
    }

    private void runOnMainThread(Runnable runnable) {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    /**
     * 恢复时同时恢复 JS 定时器
     */
    @Override
    public void onResume(){
        super.onResume();
        // super.onResume resumes only this view; resumeTimers restarts JavaScript timers, which
        // for the system WebView apply to all WebViews in the process.
        resumeTimers();
    }

}
