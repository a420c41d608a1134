/*
 * Native side of the bridge's built-in namespace, called from the page's script on the JavaScript
 * thread. Calls made before the page is ready wait in callInfoList, and dsinit flushes them.
 * Answers to native calls arrive in returnValue and are matched by id in handlerMap.
 * hasNativeMethod uses the same resolver-then-namespace lookup as InnerJavascriptInterface. The
 * maps are stored as given, not copied, so entries the owner adds later are seen here.
 */
package com.norvarel.qu.open.web.bridge.basic;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.webkit.JavascriptInterface;

import com.norvarel.bridge.base.JSApiResolver;

import org.json.JSONObject;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The bridge's own namespace "_dsb", which the page's bridge script calls: dsinit when the page
 * is ready (the calls queued into it until then are sent), returnValue with the page's answers,
 * hasNativeMethod, closePage and disableJavascriptDialogBlock.
 */
public class DefaultJavaScriptApi {
    private final Map<String, Object> namespaces;
    private final Map<String, String> featureMethods;
    private final OnWebViewBridgeCallBack webView;
    private volatile JavascriptCloseWindowListener closeWindowListener;
    private final Map<Integer, OnReturnValue> handlerMap;
    /**
     * volatile, because the JavaScript thread reads and clears this list while other threads may
     * set it.
     */
    private volatile ArrayList<CallInfo> callInfoList;
    private boolean alertBoxBlock = true;

    public DefaultJavaScriptApi(Map<String, Object> namespaces, Map<String, String> featureMethods,
                                OnWebViewBridgeCallBack webView, JavascriptCloseWindowListener closeWindowListener,
                                Map<Integer, OnReturnValue> handlerMap) {
        this.namespaces = namespaces;
        this.featureMethods = featureMethods;
        this.webView = webView;
        this.closeWindowListener = closeWindowListener;
        this.handlerMap = handlerMap;
    }

    public void setAlertBoxBlock(boolean alertBoxBlock) {
        this.alertBoxBlock = alertBoxBlock;
    }

    public void setCloseWindowListener(JavascriptCloseWindowListener closeWindowListener) {
        this.closeWindowListener = closeWindowListener;
    }

    public void setCallInfoList(ArrayList<CallInfo> callInfoList) {
        this.callInfoList = callInfoList;
    }

    public List<CallInfo> getCallInfoList() {
        return callInfoList;
    }

    @JavascriptInterface
    public void dsinit(Object args) {
        // The list is taken and the field nulled before sending, so each queued call is sent once
        // even if dsinit runs again.
        List<CallInfo> queued = callInfoList;
        callInfoList = null;
        if (queued != null) {
            for (CallInfo info : queued) {
                // Queued calls are replayed in order through the page's _handleMessageFromNative,
                // each with its CallInfo JSON as the argument.
                webView.evaluateJavascript(String.format("window._handleMessageFromNative(%s)", info.toString()));
            }
        }
    }

    @JavascriptInterface
    public void returnValue(Object args) {
        JSONObject json = (JSONObject) args;
        int id = json.optInt("id");
        // complete defaults to true, so an answer without the flag ends the call.
        boolean complete = json.optBoolean("complete", true);
        OnReturnValue handler = handlerMap.get(id);
        if (handler != null) {
            // JSON null is handed to the handler as Java null.
            handler.onValue(json.isNull("data") ? null : json.opt("data"));
            // While complete is false the handler stays registered, so one call can receive
            // several values.
            if (complete) {
                handlerMap.remove(id);
            }
        }
    }

    /**
     * {"name": "ns.method", "type": "all" | "syn" | "asyn"}
     */
    @JavascriptInterface
    public boolean hasNativeMethod(Object args) {
        JSONObject json = (JSONObject) args;
        String[] name = CommonUtil.parseNamespace(json.optString("name").trim());
        String type = json.optString("type", "all").trim();
        // A name with an empty namespace is looked up in featureMethods, which maps a method to
        // its namespace; an unlisted one keeps the empty namespace.
        String namespace = name[0].isEmpty() && featureMethods.containsKey(name[1]) ? featureMethods.get(name[1]) : name[0];
        // The resolver is asked first and the registered namespace object second, the same order a
        // real call uses.
        Object target = JSApiResolver.getApiObj(namespace, name[1]);
        if (target == null) {
            target = namespaces.get(namespace);
        }
        if (target == null) {
            return false;
        }
        for (Method m : target.getClass().getMethods()) {
            if (!m.getName().equals(name[1]) || !CommonUtil.isJavascriptAnnotation(m)) {
                continue;
            }
            // Two parameters (data plus completion handler) mark an asynchronous method; any other
            // count counts as synchronous.
            boolean async = m.getParameterTypes().length == 2;
            // For example, type "syn" finds nothing if only a two-parameter method exists, while
            // "all" accepts either kind.
            if ("all".equals(type) || ("asyn".equals(type) && async) || ("syn".equals(type) && !async)) {
                return true;
            }
        }
        return false;
    }

    @JavascriptInterface
    public void closePage(Object args) {
        // A listener returning false vetoes the close; with no listener the page always closes.
        if (closeWindowListener == null || closeWindowListener.onClose()) {
            Context context = webView.getWebHolder().getContext();
            // The web view's context may wrap the Activity, so wrappers are unwrapped until an
            // Activity or a non-wrapper is reached.
            while (!(context instanceof Activity) && context instanceof ContextWrapper) {
                context = ((ContextWrapper) context).getBaseContext();
            }
            // finish is posted to the UI thread because this method runs on the bridge's thread.
            if (context instanceof Activity) {
                ((Activity) context).runOnUiThread(((Activity) context)::finish);
            }
        }
    }

    @JavascriptInterface
    public void disableJavascriptDialogBlock(Object args) {
        // disable defaults to true when the page omits it.
        webView.disableJavascriptDialogBlock(((JSONObject) args).optBoolean("disable", true));
    }
}
