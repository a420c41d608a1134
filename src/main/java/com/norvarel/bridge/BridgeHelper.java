/*
 * Gives bridge code one shared access point to services supplied by the host. initJSApiResolver
 * must run before pages can call any handler. It registers each handler class, then marks the
 * resolver initialized. The host getters look up an IBridgeProvider from ServiceManager on first
 * use and cache it in a static field. Each getter catches lookup or provider failures, logs them
 * and returns null (or a fallback), so callers must handle a missing result. The two ad providers
 * are instead created by reflection from classes loaded by name.
 */
package com.norvarel.bridge;

import android.content.Context;
import android.util.Log;

import com.norvarel.bridge.api.AbstractApi;
import com.norvarel.bridge.api.BasicApi;
import com.norvarel.bridge.api.ClipboardApi;
import com.norvarel.bridge.api.CocosApi;
import com.norvarel.bridge.api.CpcCommonApi;
import com.norvarel.bridge.api.CuLogApi;
import com.norvarel.bridge.api.GameApi;
import com.norvarel.bridge.api.MultimediaApi;
import com.norvarel.bridge.api.StepCounterApi;
import com.norvarel.bridge.api.StorageApi;
import com.norvarel.bridge.api.TrackerSdkApi;
import com.norvarel.bridge.api.UIApi;
import com.norvarel.bridge.base.IH5Bridge;
import com.norvarel.bridge.base.JSApiResolver;
import com.norvarel.bridge.function.ad.IBiddingAdProvider;
import com.norvarel.bridge.function.ad.ICpcNativeProvider;
import com.norvarel.framework.core.service.ServiceManager;
import com.norvarel.qu.open.QAppApi;

/**
 * 辅助功能类，提供了Bridge通用依赖
 */
public class BridgeHelper {
    private final static String tag = BridgeHelper.class.getName();
    /**
     * Filled lazily by getBridgeProvider. It stays null until one of the guarded getters has run
     * once.
     */
    private static IBridgeProvider bridgeProvider;

    private static IBiddingAdProvider biddingAdProvider;

    private static ICpcNativeProvider cpcNativeProvider;

    /**
     * Registers the bridge's handlers, which the pages call without a namespace. The CPC handler
     * is registered by QApp.registerCpcSelfApi.
     */
    public static void initJSApiResolver() {
        // Every class in this array is passed to JSApiResolver.registerApiHandler in array order.
        Class<?>[] handlers = {BasicApi.class, UIApi.class, AbstractApi.class, GameApi.class, ClipboardApi.class,
                StorageApi.class, StepCounterApi.class, CuLogApi.class, CocosApi.class, MultimediaApi.class,
                TrackerSdkApi.class, CpcCommonApi.class, QAppApi.class};
        for (Class<?> handler : handlers) {
            JSApiResolver.registerApiHandler(handler);
        }
        // Marks the resolver ready only after every handler has been registered.
        JSApiResolver.setInitialized(true);
    }

    /**
     * Asks ServiceManager only while the cached value is null, so a failed or null lookup is
     * retried on the next call. The four public getters call this inside their try blocks, so a
     * NullPointerException from a null provider is caught there as an Exception.
     */
    private static IBridgeProvider getBridgeProvider() {
        if (bridgeProvider == null) {
            bridgeProvider = ServiceManager.get(IBridgeProvider.class);
        }
        return bridgeProvider;
    }

    /**
     * Returns null when the provider is missing or getContext throws; the failure is only logged.
     */
    public static Context getContext() {
        Context ret = null;
        try {
            ret = getBridgeProvider().getContext();
        } catch (Exception e) {
            Log.e(tag, "hey! context not provided!");
        } catch (ExceptionInInitializerError e) {
            e.printStackTrace();
            Log.e(tag, "hey! IBridgeProvider not provided!");
        }
        return ret;
    }

    public static IH5Bridge getH5Bridge() {
        IH5Bridge ret = null;
        try {
            ret = getBridgeProvider().getH5bridge();
        } catch (Exception e) {
            Log.e(tag, "hey! IH5Bridge not provided!");
        } catch (ExceptionInInitializerError e) {
            e.printStackTrace();
            Log.e(tag, "hey! IBridgeProvider not provided!");
        }
        return ret;
    }

    /**
     * Unlike the other getters, a failing lookup or call returns a fixed placeholder message
     * instead of null. A class-initialisation failure still yields null.
     */
    public static String getNativeId() {
        String ret = null;
        try {
            ret = getBridgeProvider().getNativeId();
        } catch (Exception e) {
            Log.e(tag, "hey! getNativeId not provided!");
            ret = "业务忘记填 NativeId 了!";
        } catch (ExceptionInInitializerError e) {
            e.printStackTrace();
            Log.e(tag, "hey! IBridgeProvider not provided!");
        }
        return ret;
    }

    /**
     * The int type is passed unchanged to the provider. Failures are logged and give null.
     */
    public static Class getWebViewActivityClass(int type) {
        Class ret = null;
        try {
            ret = getBridgeProvider().getWebViewActivityClassForIntent(type);
        } catch (Exception e) {
            Log.e(tag, "hey! WebViewActivityClass not provided!");
        } catch (ExceptionInInitializerError e) {
            e.printStackTrace();
            Log.e(tag, "hey! IBridgeProvider not provided!");
        }
        return ret;
    }

    public static String getInnoPackageName() {
        // Reads the cached field directly instead of calling getBridgeProvider. It returns ""
        // until one of the guarded getters above has loaded the provider.
        return bridgeProvider == null ? "" : bridgeProvider.getInnoPackageName();
    }

    /**
     * Uses the static field when it is set. Otherwise it creates a fresh instance of a class
     * loaded by name on every call, without storing it. The result is null when that class is
     * absent or cannot be instantiated.
     */
    public static ICpcNativeProvider getCpcNativeProvider() {
        ICpcNativeProvider provider = cpcNativeProvider;
        if (provider == null) {
            try {
                provider = (ICpcNativeProvider) Class.forName("com.iclicash.advlib.ui.front.CpcAdApi").newInstance();
            } catch (Exception e) {
                Log.e(tag, "hey! ICpcNativeProvider not provided!");
            } catch (ExceptionInInitializerError e) {
                e.printStackTrace();
                Log.e(tag, "hey! ICpcNativeProvider not provided!");
            }
        }
        return provider;
    }

    /**
     * Works the same way as getCpcNativeProvider: a new reflective instance is made on each call
     * while the field is null, and any failure gives null.
     */
    public static IBiddingAdProvider getBiddingAdProvider() {
        IBiddingAdProvider provider = biddingAdProvider;
        if (provider == null) {
            try {
                provider = (IBiddingAdProvider) Class.forName("com.iclicash.advlib.ui.front.BiddingAdApi").newInstance();
            } catch (Exception e) {
                Log.e(tag, "hey! IBiddingAdProvider not provided!");
            } catch (ExceptionInInitializerError e) {
                e.printStackTrace();
                Log.e(tag, "hey! IBiddingAdProvider not provided!");
            }
        }
        return provider;
    }

}
