/*
 * Shows banner or video ads in a root view group of an ad-hosting screen, or hides the banner;
 * each takes the page's params and answers through the handler.
 */
package com.norvarel.bridge.function.ad;

import android.view.ViewGroup;

import com.norvarel.bridge.base.apimodel.CompletionHandler;

/**
 * The ad SDK's native banner and video ads.
 */
public interface ICpcNativeProvider {
    void showCPCBannerAD(String params, ViewGroup root, ICpcNativeAdInteractionActivity activity, CompletionHandler handler);

    void showCPCVideoAD(String params, ViewGroup root, ICpcNativeAdInteractionActivity activity, CompletionHandler handler);

    void hideBannerAd(String params, CompletionHandler handler);
}
