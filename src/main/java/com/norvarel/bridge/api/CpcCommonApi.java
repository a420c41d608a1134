/*
 * Bridges ad-related page calls to native code along two paths. Simple queries such as async get,
 * deeplink checks, device info, dp conversion, IMSI and installed packages go through the shared
 * IH5Bridge and complete the handler immediately. Banner and video ads go through the
 * ICpcNativeProvider and need the hosting Activity to implement ICpcNativeAdInteractionActivity.
 * Bidding ads go through the IBiddingAdProvider and need the page's WebView to implement
 * IBiddingAdWebView. On the provider paths the CompletionHandler itself is handed over, so the
 * provider decides how the page is answered; if any prerequisite is missing, no reply is sent.
 */
package com.norvarel.bridge.api;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import com.norvarel.bridge.BridgeHelper;
import com.norvarel.bridge.base.IH5Bridge;
import com.norvarel.bridge.base.apimodel.AbstractApiHandler;
import com.norvarel.bridge.base.apimodel.CompletionHandler;
import com.norvarel.bridge.base.apimodel.HybridContext;
import com.norvarel.bridge.base.apimodel.JavascriptApi;
import com.norvarel.bridge.function.ad.IBiddingAdProvider;
import com.norvarel.bridge.function.ad.IBiddingAdWebView;
import com.norvarel.bridge.function.ad.ICpcNativeAdInteractionActivity;
import com.norvarel.bridge.function.ad.ICpcNativeProvider;

import org.json.JSONException;
import org.json.JSONObject;

public class CpcCommonApi extends AbstractApiHandler {

    @JavascriptApi
    public void asyncGet(Object params, CompletionHandler handler) {
        if (params != null) {
            IH5Bridge ih5Bridge = BridgeHelper.getH5Bridge();
            // params must be a JSONObject, here and in the other params-taking methods; any other
            // type fails the cast.
            JSONObject jsonObject = (JSONObject) params;
            if (ih5Bridge != null) {
                // Fire-and-forget: an empty response is sent right after the request is handed to
                // the bridge, carrying nothing from its outcome.
                ih5Bridge.asyncGet(jsonObject.toString());
                handler.complete(getResp());
            }
        }
    }

    @JavascriptApi
    public void isDeeplinkReachable(Object params, CompletionHandler handler) {
        if (params != null) {
            IH5Bridge ih5Bridge = BridgeHelper.getH5Bridge();
            JSONObject jsonObject = (JSONObject) params;
            if (ih5Bridge != null) {
                handler.complete(getResp(ih5Bridge.isDeeplinkReachable(jsonObject.toString())));
            }
        }
    }

    @JavascriptApi
    public void getDeviceInfo(Object params, CompletionHandler handler) {
        IH5Bridge ih5Bridge = BridgeHelper.getH5Bridge();
        if (ih5Bridge != null) {
            // The device info comes back as a string and is passed to getResp unchanged.
            String jsonObject = ih5Bridge.getDeviceInfo();
            handler.complete(getResp(jsonObject));
        }
    }

    @JavascriptApi
    public void dp2px(Object params, CompletionHandler handler) {
        if (params != null) {
            IH5Bridge ih5Bridge = BridgeHelper.getH5Bridge();
            JSONObject jsonObject = (JSONObject) params;
            if (ih5Bridge != null) {
                // The whole params object is sent as JSON text, and the bridge's result is
                // returned as is.
                handler.complete(getResp(ih5Bridge.dp2px(jsonObject.toString())));
            }
        }
    }

    @JavascriptApi
    public void getImsi(Object params, CompletionHandler handler) {
        IH5Bridge ih5Bridge = BridgeHelper.getH5Bridge();
        if (ih5Bridge != null) {
            JSONObject retObj = new JSONObject();
            try {
                // The IMSI is wrapped under the key Imsi; with org.json, a null value removes the
                // key and gives {}. A JSONException is only printed and leaves the handler
                // uncompleted.
                retObj.put("Imsi", ih5Bridge.getImsi());
                handler.complete(getResp(retObj.toString()));
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    @JavascriptApi
    public void getInstalledPkg(Object params, CompletionHandler handler) {
        IH5Bridge ih5Bridge = BridgeHelper.getH5Bridge();
        if (ih5Bridge != null) {
            handler.complete(getResp(ih5Bridge.getInstalledPkg()));
        }
    }


    @JavascriptApi
    public void showCPCBannerAD(Object params, CompletionHandler handler) {
        HybridContext hybridContext = getHybridContext();
        if (hybridContext != null) {
            if (params != null) {
                JSONObject jsonObject = (JSONObject) params;
                Activity activity = hybridContext.getActivity();
                ICpcNativeProvider provider = BridgeHelper.getCpcNativeProvider();
                // instanceof already rejects a null activity. The cast activity supplies both the
                // root view and itself as the interaction target for the provider.
                if (provider != null && activity != null && activity instanceof ICpcNativeAdInteractionActivity) {
                    ICpcNativeAdInteractionActivity adActivity = (ICpcNativeAdInteractionActivity) activity;
                    // The handler is passed on, so the provider completes it; this method never
                    // completes it itself.
                    provider.showCPCBannerAD(jsonObject.toString(), adActivity.getRootView(), adActivity, handler);
                    Log.d("cpcNativeAdApi", "hasCall showCPCBannerAD " + System.currentTimeMillis());
                }
            }
        }
    }

    @JavascriptApi
    public void showCPCVideoAD(Object params, CompletionHandler handler) {
        HybridContext hybridContext = getHybridContext();
        if (hybridContext != null) {
            if (params != null) {
                JSONObject jsonObject = (JSONObject) params;
                Activity activity = hybridContext.getActivity();
                ICpcNativeProvider provider = BridgeHelper.getCpcNativeProvider();
                if (provider != null && activity != null && activity instanceof ICpcNativeAdInteractionActivity) {
                    ICpcNativeAdInteractionActivity adActivity = (ICpcNativeAdInteractionActivity) activity;
                    // Same prerequisites and handler hand-off as the banner path, but the request
                    // goes to the video ad call.
                    provider.showCPCVideoAD(jsonObject.toString(), adActivity.getRootView(), adActivity, handler);
                    Log.d("cpcNativeAdApi", "hasCall showCPCVideoAD " + System.currentTimeMillis());
                }
            }
        }
    }

    @JavascriptApi
    public void hideCPCBannerAD(Object params, CompletionHandler handler) {
        if (params != null) {
            JSONObject jsonObject = (JSONObject) params;
            ICpcNativeProvider provider = BridgeHelper.getCpcNativeProvider();
            if (provider != null) {
                // Hiding needs no HybridContext or Activity, only the provider, and completing the
                // handler is again left to the provider.
                provider.hideBannerAd(jsonObject.toString(), handler);
            }
        }
    }

    @JavascriptApi
    public void showBiddingAd(Object params, CompletionHandler handler) {
        HybridContext hybridContext = getHybridContext();
        if (hybridContext != null) {
            if (params != null) {
                JSONObject jsonObject = (JSONObject) params;
                View webView = hybridContext.getWebView();
                IBiddingAdProvider provider = BridgeHelper.getBiddingAdProvider();
                // instanceof also fails for a null WebView, so the request is forwarded only from
                // web views implementing IBiddingAdWebView.
                if (provider != null && webView instanceof IBiddingAdWebView) {
                    provider.showBiddingAd(jsonObject.toString(), (IBiddingAdWebView) webView, handler);
                }
            }
        }
    }

    @JavascriptApi
    public void hideBiddingAd(Object params, CompletionHandler handler) {
        HybridContext hybridContext = getHybridContext();
        if (hybridContext != null) {
            if (params != null) {
                JSONObject jsonObject = (JSONObject) params;
                View webView = hybridContext.getWebView();
                IBiddingAdProvider provider = BridgeHelper.getBiddingAdProvider();
                if (provider != null && webView instanceof IBiddingAdWebView) {
                    // Hide mirrors show: it has the same WebView requirement, and the provider
                    // completes the handler.
                    provider.hideBiddingAd(jsonObject.toString(), (IBiddingAdWebView) webView, handler);
                }
            }
        }
    }

}
