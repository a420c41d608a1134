/*
 * Shows or hides a bidding ad over the given web view using the page's params, and reports back
 * through the handler.
 */
package com.norvarel.bridge.function.ad;

import com.norvarel.bridge.base.apimodel.CompletionHandler;

/**
 * The ad SDK's bidding ads, shown over a web view.
 */
public interface IBiddingAdProvider {
    void showBiddingAd(String params, IBiddingAdWebView webView, CompletionHandler handler);

    void hideBiddingAd(String params, IBiddingAdWebView webView, CompletionHandler handler);
}
