/*
 * Forwards the ad pages' calls to an SDK object that it tries once to create reflectively, when
 * the class loads. Every method checks the one shared sdk field. With the SDK present, the call
 * passes through unchanged. Without it, string methods answer "", void methods do nothing, and the
 * callback methods answer "" at once through onSyncResult. Callers therefore never need to check
 * whether the SDK is in the build.
 */
package com.norvarel.qu.open.cpc;

import android.util.Log;

import com.norvarel.compontent.ICpcCommonInterface;

/**
 * The ad pages' calls to the CPC ad SDK, which is loaded by name. Without the SDK every answer
 * is empty.
 */
public class CpcProxyBridge {
    /**
     * Built eagerly with the class, so the reflective lookup runs at most once per process.
     */
    private static final CpcProxyBridge INSTANCE = new CpcProxyBridge();
    private final ICpcCommonInterface sdk;

    /**
     * Any failure here leaves sdk null, whether the class is missing or is not an
     * ICpcCommonInterface. The log line is the only sign of it.
     */
    private CpcProxyBridge() {
        ICpcCommonInterface loaded = null;
        try {
            loaded = (ICpcCommonInterface) Class.forName("com.iclicash.advlib.ui.front.CpcAdApi").newInstance();
        } catch (Exception e) {
            Log.e("CpcProxyBridge", "hey! the CPC SDK is not provided!");
        }
        sdk = loaded;
    }

    public static CpcProxyBridge getInstance() {
        return INSTANCE;
    }

    public String closeActivityPage() {
        return sdk == null ? "" : sdk.closeActivityPage();
    }

    public String getWXcoin() {
        return sdk == null ? "" : sdk.getWXcoin();
    }

    public String isCoinVersion() {
        return sdk == null ? "" : sdk.isCoinVersion();
    }

    public String getCpcSDKVersion() {
        return sdk == null ? "" : sdk.getCpcSDKVersion();
    }

    public String getLocation() {
        return sdk == null ? "" : sdk.getLocation();
    }

    public String getClickTime() {
        return sdk == null ? "" : sdk.getClickTime();
    }

    public String getAdsExt() {
        return sdk == null ? "" : sdk.getAdsExt();
    }

    public String isPreloadHtml(String htmlName) {
        return sdk == null ? "" : sdk.isPreloadHtml(htmlName);
    }

    public void preloadHtml(String htmlInfo) {
        if (sdk != null) {
            sdk.preloadHtml(htmlInfo);
        }
    }

    /**
     * Without the SDK the callback is answered on the calling thread before this method returns,
     * so the callback must not be null. The same holds for invokeAdsMethod and loadRewardVideoAd.
     */
    public void requestAdsObject(String adsInfo, ICpcCommonInterface.Callback callback) {
        if (sdk == null) {
            callback.onSyncResult("");
        } else {
            sdk.requestAdsObject(adsInfo, callback);
        }
    }

    public void invokeAdsMethod(String adsInfo, ICpcCommonInterface.Callback callback) {
        if (sdk == null) {
            callback.onSyncResult("");
        } else {
            sdk.invokeAdsMethod(adsInfo, callback);
        }
    }

    public String getAndroidID() {
        return sdk == null ? "" : sdk.getAndroidID();
    }

    public void loadRewardVideoAd(String adsInfo, ICpcCommonInterface.Callback callback) {
        if (sdk == null) {
            callback.onSyncResult("");
        } else {
            sdk.loadRewardVideoAd(adsInfo, callback);
        }
    }
}
