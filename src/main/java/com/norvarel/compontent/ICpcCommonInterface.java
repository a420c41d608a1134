/*
 * Lists the calls that ad pages make for device data and ad actions; most take and return JSON
 * text, while ad requests answer later through a Callback.
 */
package com.norvarel.compontent;

/**
 * The device and ad calls the ad pages make through the bridge; answers are JSON text.
 */
public interface ICpcCommonInterface {

    interface Callback {
        /**
         * Receives the JSON text answer of an ad call once it is ready.
         */
        void onSyncResult(String result);
    }

    String getImsi();

    String getInstalledPkg();

    String dp2px(String jsonData);

    String isDeeplinkReachable(String jsonData);

    void asyncGet(String jsonData);

    String getDeviceInfo();

    String closeActivityPage();

    String getWXcoin();

    String isCoinVersion();

    String getCpcSDKVersion();

    String getLocation();

    String getClickTime();

    String getAdsExt();

    String isPreloadHtml(String htmlName);

    void preloadHtml(String htmlInfo);

    void requestAdsObject(String adsInfo, Callback callback);

    void invokeAdsMethod(String adsInfo, Callback callback);

    String getAndroidID();

    void loadRewardVideoAd(String adsInfo, Callback callback);
}
