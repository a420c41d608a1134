/*
 * Static helpers for the JavaScript bridge. They split a dotted API name into namespace and
 * method, test whether a string parses as a JSON object, and check reflected methods for bridge
 * annotations. registerCpcSelfApi chooses which CPC handler JSApiResolver serves. It tries to
 * obtain a handler by reflection, and if that fails or is switched off, it falls back to
 * CpcProxyApi.
 */
package com.norvarel.qu.open.web.bridge.basic;

import android.content.Context;
import android.os.Build;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.norvarel.bridge.api.CpcProxyApi;
import com.norvarel.bridge.base.JSApiResolver;
import com.norvarel.bridge.base.apimodel.CompletionHandler;
import com.norvarel.bridge.base.apimodel.JavascriptApi;
import com.norvarel.bridge.base.apimodel.QMultiProcessApi;
import com.norvarel.qu.open.web.qruntime.QWebUtil;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Map;

import org.json.JSONObject;

public class CommonUtil {

    /**
     * Splits at the last dot. "a.b.c" gives {"a.b", "c"}, and "c" gives {"", "c"}.
     */
    public static String[] parseNamespace(String name) {
        int lastPoint = name.lastIndexOf('.');
        String nameSpace = "";
        if (lastPoint != -1) {
            nameSpace = name.substring(0, lastPoint);
            name = name.substring(lastPoint + 1);
        }
        return new String[]{nameSpace, name};
    }

    /**
     * True only for text that JSONObject accepts, so an array such as "[1]" gives false because
     * the constructor throws.
     */
    public static boolean isJson(String data) {
        boolean isJson;
        try {
            new JSONObject(data);
            isJson = true;
        } catch (Exception e) {
            isJson = false;
        }
        return isJson;
    }

    /**
     * A method counts if it carries JavascriptApi, or JavascriptInterface, which is checked only
     * on API 17 and above.
     */
    public static boolean isJavascriptAnnotation(Method m) {
        if (m == null) {
            return false;
        }
        if (TextUtils.isEmpty(m.getName())) {
            return false;
        }
        JavascriptApi annotation = m.getAnnotation(JavascriptApi.class);
        if (annotation != null) {
            return true;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            try {
                JavascriptInterface jsInterface = m.getAnnotation(JavascriptInterface.class);
                if (jsInterface != null) {
                    return true;
                }
            } catch (Exception ignored) {
            }
        }
        return false;
    }

    /**
     * The method must carry QMultiProcessApi. For async calls, its last parameter type must be
     * CompletionHandler or a supertype of it, so the method is expected to have at least one
     * parameter. For sync calls, it must return a Parcelable type; a void return gives false.
     */
    public static boolean isMultiProcessMethod(Method m, boolean isAsync) {
        if (m == null) {
            return false;
        }
        if (TextUtils.isEmpty(m.getName())) {
            return false;
        }
        QMultiProcessApi annotation = m.getAnnotation(QMultiProcessApi.class);
        if (annotation == null) {
            return false;
        }
        if (isAsync) {
            Class<?>[] parameterTypes = m.getParameterTypes();
            Class<?> lastParameterType = parameterTypes[parameterTypes.length - 1];
            if (lastParameterType != null && lastParameterType.isAssignableFrom(CompletionHandler.class)) {
                return true;
            }
        } else {
            Class<?> returnType = m.getReturnType();
            if (returnType != null && Parcelable.class.isAssignableFrom(returnType)) {
                return true;
            }
        }
        return false;
    }



    /**
     * 在对应页面上下文配置并注册ApiBridge
     */
    public static void registerCpcSelfApi(Context context) {
        // Returns early when the handler already matches the switch: the new bridge is already
        // active with the switch on, or CpcProxyApi is already registered with the switch off.
        if (QWebUtil.isNewBridgeEnable() && JSApiResolver.isNewBridge() || (!QWebUtil.isNewBridgeEnable() && JSApiResolver.hasApi(CpcProxyApi.class))) {
            return;
        }
        try {
            Class<?> condition = Class.forName("com.iclicash.advlib.__remote__.framework.Ch4omeFw.ICh4omeLike");
            Class<?> clz = Class.forName("com.iclicash.advlib.ui.front.ADBrowser");
            Method method = clz.getDeclaredMethod("getMiddleStageCPCJSBridge", Context.class, Map.class, condition);
            // Calls the static factory with the application context, an empty map and a null third
            // argument. A non-null result is treated as the new-bridge handler.
            Object jsCallback = method.invoke(null, context.getApplicationContext(), Collections.emptyMap(), null);
            if (jsCallback != null) {
                Log.d("CpcSelfApi","cpc新桥接版本");
                if (QWebUtil.isNewBridgeEnable()){
                    Log.d("CpcSelfApi","新桥接开关打开，cpc新桥接加载成功");
                    // With the switch on, the returned object's class replaces CpcProxyApi, and
                    // the resolver is marked as using the new bridge.
                    JSApiResolver.registerApiHandler(jsCallback.getClass());
                    JSApiResolver.unRegisterApiHandler(CpcProxyApi.class);
                    JSApiResolver.setIsNewBridge(true);
                }else {
                    if (!JSApiResolver.hasApi(CpcProxyApi.class)){
                        Log.d("CpcSelfApi","新桥接开关关闭，启用老桥接");
                        JSApiResolver.registerApiHandler(CpcProxyApi.class);
                        JSApiResolver.setIsNewBridge(false);
                    }

                }
            }else {
                // A null result falls back to CpcProxyApi unless that handler is already
                // registered.
                if (!JSApiResolver.hasApi(CpcProxyApi.class)){
                    Log.d("CpcSelfApi","cpc新桥接类获取为null，可能cpc没有初始化成功，启用老桥接");
                    JSApiResolver.registerApiHandler(CpcProxyApi.class);
                    JSApiResolver.setIsNewBridge(false);
                }
            }
        } catch (Exception e) {
            // Any reflection failure, such as a missing class or method, takes the same fallback
            // to CpcProxyApi.
            e.printStackTrace();
            Log.d("CpcSelfApi","cpc新桥接不存在，启用老桥接");
            if (!JSApiResolver.hasApi(CpcProxyApi.class)){
                JSApiResolver.registerApiHandler(CpcProxyApi.class);
                JSApiResolver.setIsNewBridge(false);
            }
        }
    }
}
