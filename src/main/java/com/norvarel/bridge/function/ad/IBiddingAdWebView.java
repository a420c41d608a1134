/*
 * Gives the ad the view group to attach to and a way to notify the page.
 */
package com.norvarel.bridge.function.ad;

import android.view.ViewGroup;

/**
 * The web view a bidding ad is shown over: its holder, and the way to call into its page.
 */
public interface IBiddingAdWebView {
    ViewGroup getWebHolder();

    void callHandler(String method, Object[] args);
}
