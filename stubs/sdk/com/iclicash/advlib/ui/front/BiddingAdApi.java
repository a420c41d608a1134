package com.iclicash.advlib.ui.front;

import com.norvarel.bridge.base.apimodel.CompletionHandler;
import com.norvarel.bridge.base.apimodel.EntityUtil;
import com.norvarel.bridge.function.ad.IBiddingAdProvider;
import com.norvarel.bridge.function.ad.IBiddingAdWebView;

/**
 * Stand-in for the ad SDK's bidding ads, which are not rebuilt: no bid wins, so no ad is shown.
 */
public class BiddingAdApi implements IBiddingAdProvider {

    @Override
    public void showBiddingAd(String params, IBiddingAdWebView webView, CompletionHandler handler) {
        handler.complete(EntityUtil.getResp(-1, "no ad", null));
    }

    @Override
    public void hideBiddingAd(String params, IBiddingAdWebView webView, CompletionHandler handler) {
        handler.complete(EntityUtil.getResp());
    }
}
