/*
 * call is the single entry point for the page's bridge calls. It parses the argument JSON, picks
 * the target object, prefers the asynchronous signature, gives API handlers the current
 * HybridContext, then invokes by reflection. Asynchronous results go later through
 * OnWebViewBridgeCallBack.onComplete, while call itself returns at once. Every failure returns the
 * same code -1 text and, in debug mode, also raises an alert message.
 */
package com.norvarel.qu.open.web.bridge.basic;

import android.content.Context;
import android.view.View;
import android.webkit.JavascriptInterface;

import com.norvarel.bridge.base.JSApiResolver;
import com.norvarel.bridge.base.apimodel.AbstractApiHandler;
import com.norvarel.bridge.base.apimodel.CompletionHandler;
import com.norvarel.bridge.base.apimodel.HybridContext;
import com.norvarel.framework.core.utils.JSONUtils;

import org.json.JSONObject;

import java.lang.reflect.Method;
import java.util.Map;

/**
 * The object the page reaches as _dsbridge. call("ns.method", "{data, _dscbstub}") finds the
 * handler: the object registered under the namespace, or for the empty namespace (and a namespace
 * a handler was registered with) a new handler from JSApiResolver for that method. An
 * asynchronous method takes (data, CompletionHandler) and answers through the callback named by
 * _dscbstub; a synchronous one takes (data) and its value is the call's result. The result of
 * call is {"code": 0, "data": value}, or code -1 when no such method exists.
 */
public class InnerJavascriptInterface {
    private final OnWebViewBridgeCallBack callBack;
    private final Map<String, Object> namespaces;
    /**
     * When true, error messages are also shown through callBack.onAlertMsg.
     */
    private boolean debug;
    private String originUrl;

    public InnerJavascriptInterface(Context context, String name, OnWebViewBridgeCallBack callBack,
                                    Map<String, Object> namespaces) {
        this.callBack = callBack;
        this.namespaces = namespaces;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public void setOriginUrl(String originUrl) {
        this.originUrl = originUrl;
    }

    @JavascriptInterface
    public String call(String methodName, String argStr) {
        String[] nameStr = CommonUtil.parseNamespace(methodName.trim());
        String namespace = nameStr[0];
        String method = nameStr[1];
        Object arg = null;
        String callbackName = null;
        try {
            // A null or empty argument string is treated as {}, so a call without arguments passes
            // null data.
            JSONObject args = new JSONObject(argStr == null || argStr.isEmpty() ? "{}" : argStr);
            if (args.has("_dscbstub")) {
                callbackName = args.getString("_dscbstub");
            }
            // JSON null becomes Java null; any other value is passed as whatever org.json type it
            // parsed to.
            arg = args.isNull("data") ? null : args.get("data");
        } catch (Exception e) {
            // Text that is not a JSON object fails here, before any method lookup.
            return error(String.format("The argument of \"%s\" must be a JSON object string!", methodName));
        }

        // The resolver is asked first, so its handler wins over an object registered under the
        // same namespace.
        Object target = JSApiResolver.getApiObj(namespace, method);
        if (target == null) {
            target = namespaces.get(namespace);
        }
        if (target == null) {
            return error("Js bridge called, but can't find a corresponded JavascriptObject, please check your code!");
        }
        // The synchronous signature is looked up only when no asynchronous one exists, so with
        // both defined the asynchronous one runs.
        Method async = find(target, method, true);
        Method sync = async == null ? find(target, method, false) : null;
        if (async == null && sync == null) {
            return error("Not find method \"" + methodName + "\" implementation! please check if the signature or namespace of the method is right ");
        }
        // API handlers receive the web view's context before each call.
        if (target instanceof AbstractApiHandler) {
            ((AbstractApiHandler) target).setHybridContext(hybridContext());
        }
        try {
            if (async != null) {
                // callbackName is null when the page sent no _dscbstub; onComplete receives it
                // unchanged.
                final String cb = callbackName;
                async.invoke(target, arg, new CompletionHandler() {
                    @Override
                    public void complete(Object result) {
                        // The method's result goes back through callBack under the page's callback
                        // name, with true on every completion.
                        callBack.onComplete(cb, result, true);
                    }
                });
                // call returns immediately with null data; the real value arrives later through
                // the callback.
                return result(null);
            }
            return result(sync.invoke(target, arg));
        } catch (Exception e) {
            // Invocation failures, whether a mismatched argument or an exception thrown by the
            // method, become a -1 result.
            e.printStackTrace();
            return error(String.format("Call failed：The parameter of \"%s\" in Java is invalid.", methodName));
        }
    }

    private HybridContext hybridContext() {
        // Both bridge web view kinds supply their own context; any other view gets a fresh context
        // holding just the view.
        View holder = callBack.getWebHolder();
        if (holder instanceof DWebView) {
            return ((DWebView) holder).getHybridContext();
        }
        if (holder instanceof DX5WebView) {
            return ((DX5WebView) holder).getHybridContext();
        }
        HybridContext hybridContext = new HybridContext();
        hybridContext.setWebView(holder);
        return hybridContext;
    }

    private static Method find(Object target, String method, boolean async) {
        try {
            // getMethod finds only public methods, inherited ones included, whose parameters are
            // exactly Object (and CompletionHandler); a method taking String is not found.
            Method m = async
                    ? target.getClass().getMethod(method, Object.class, CompletionHandler.class)
                    : target.getClass().getMethod(method, Object.class);
            // An unmarked method with the right signature is treated as missing.
            return CommonUtil.isJavascriptAnnotation(m) ? m : null;
        } catch (NoSuchMethodException e) {
            return null;
        }
    }

    private String result(Object data) {
        try {
            JSONObject ret = new JSONObject();
            ret.put("code", 0);
            // Strings, numbers, booleans and JSONObjects go in unchanged. Any other object is
            // turned into JSON text by JSONUtils and parsed back as a JSONObject.
            ret.put("data", data == null ? JSONObject.NULL
                    : data instanceof String || data instanceof Number || data instanceof Boolean || data instanceof JSONObject
                    ? data : new JSONObject(JSONUtils.toJson(data)));
            return ret.toString();
        } catch (Exception e) {
            // For example, a result whose JSON text is an array cannot be parsed as a JSONObject,
            // so call returns code -1.
            return error(e.getMessage());
        }
    }

    private String error(String message) {
        if (debug) {
            callBack.onAlertMsg(message);
        }
        // The message never reaches the page, which always gets code -1 with empty data.
        return "{\"code\":-1,\"data\":\"\"}";
    }
}
