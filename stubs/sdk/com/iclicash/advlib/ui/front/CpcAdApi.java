package com.iclicash.advlib.ui.front;

import android.content.Context;
import android.provider.Settings;
import android.view.ViewGroup;

import com.norvarel.bridge.base.apimodel.CompletionHandler;
import com.norvarel.bridge.base.apimodel.EntityUtil;
import com.norvarel.bridge.function.ad.ICpcNativeAdInteractionActivity;
import com.norvarel.bridge.function.ad.ICpcNativeProvider;
import com.norvarel.compontent.ICpcCommonInterface;
import com.norvarel.framework.core.common.App;
import com.norvarel.framework.core.location.LocationHelper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the CPC ad SDK, which is not rebuilt. It answers as an ad network with no ad to
 * show: every ad request ends with code -1 "no ad", nothing is a coin version, and no click has
 * happened. The device answers (location, Android id) and the page preloads are real.
 */
public class CpcAdApi implements ICpcNativeProvider, ICpcCommonInterface {
    static final String NO_AD = "{\"code\":-1,\"msg\":\"no ad\"}";
    private static final Set<String> preloaded = ConcurrentHashMap.newKeySet();

    // ---- native ads ----

    @Override
    public void showCPCBannerAD(String params, ViewGroup root, ICpcNativeAdInteractionActivity activity, CompletionHandler handler) {
        handler.complete(EntityUtil.getResp(-1, "no ad", null));
    }

    @Override
    public void showCPCVideoAD(String params, ViewGroup root, ICpcNativeAdInteractionActivity activity, CompletionHandler handler) {
        handler.complete(EntityUtil.getResp(-1, "no ad", null));
    }

    @Override
    public void hideBannerAd(String params, CompletionHandler handler) {
        handler.complete(EntityUtil.getResp());
    }

    // ---- the ad pages' calls ----

    @Override
    public String closeActivityPage() {
        return "false";
    }

    @Override
    public String getWXcoin() {
        return "0";
    }

    @Override
    public String isCoinVersion() {
        return "false";
    }

    @Override
    public String getCpcSDKVersion() {
        return "stand-in";
    }

    @Override
    public String getLocation() {
        double[] latLng = LocationHelper.getCachedLatLng(App.get());
        JSONObject json = new JSONObject();
        try {
            json.put("lat", latLng[0]);
            json.put("lon", latLng[1]);
        } catch (JSONException ignored) {
        }
        return json.toString();
    }

    @Override
    public String getClickTime() {
        return "0";
    }

    @Override
    public String getAdsExt() {
        return "{}";
    }

    /**
     * {"name": page}
     */
    @Override
    public String isPreloadHtml(String htmlName) {
        return String.valueOf(preloaded.contains(name(htmlName)));
    }

    @Override
    public void preloadHtml(String htmlInfo) {
        preloaded.add(name(htmlInfo));
    }

    private static String name(String json) {
        try {
            return new JSONObject(json).optString("name", json);
        } catch (JSONException e) {
            return json;
        }
    }

    @Override
    public void requestAdsObject(String adsInfo, Callback callback) {
        callback.onSyncResult(NO_AD);
    }

    @Override
    public void invokeAdsMethod(String adsInfo, Callback callback) {
        callback.onSyncResult(NO_AD);
    }

    @Override
    public String getAndroidID() {
        Context context = App.get();
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    @Override
    public void loadRewardVideoAd(String adsInfo, Callback callback) {
        callback.onSyncResult(NO_AD);
    }

    // ---- the device calls the bridge answers itself ----

    @Override
    public String getImsi() {
        return "";
    }

    @Override
    public String getInstalledPkg() {
        return "";
    }

    @Override
    public String dp2px(String jsonData) {
        return "";
    }

    @Override
    public String isDeeplinkReachable(String jsonData) {
        return "";
    }

    @Override
    public void asyncGet(String jsonData) {
    }

    @Override
    public String getDeviceInfo() {
        return "";
    }
}
