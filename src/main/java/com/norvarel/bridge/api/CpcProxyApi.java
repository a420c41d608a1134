/*
 * Forwards page requests about coins, SDK version, location, click time, ad extras, HTML
 * preloading and ad objects to the shared IH5Bridge. Parameterless getters return the bridge's
 * value at once through getResp. The params-taking calls need a JSONObject, which they pass on as
 * JSON text. Ad object requests and method invocations answer the page from an
 * ICpcCommonInterface.Callback. Reward video loading answers instead by calling a JavaScript
 * handler on the page's WebView. A missing bridge or null params means no reply.
 */
package com.norvarel.bridge.api;

import android.view.View;

import com.norvarel.bridge.BridgeHelper;
import com.norvarel.bridge.base.IH5Bridge;
import com.norvarel.bridge.base.apimodel.AbstractApiHandler;
import com.norvarel.bridge.base.apimodel.CompletionHandler;
import com.norvarel.bridge.base.apimodel.HybridContext;
import com.norvarel.bridge.base.apimodel.JavascriptApi;
import com.norvarel.bridge.base.commoninterface.IWebView;
import com.norvarel.compontent.ICpcCommonInterface;

import org.json.JSONObject;

public class CpcProxyApi extends AbstractApiHandler {
    @JavascriptApi
    public void getWXcoin(Object params, CompletionHandler handler) {
        IH5Bridge ih5Bridge = BridgeHelper.getH5Bridge();
        if (ih5Bridge != null) {
            // The getters below all follow this shape: the bridge's value goes straight to
            // getResp, and nothing is completed without a bridge.
            handler.complete(getResp(ih5Bridge.getWXcoin()));
        }
    }

    @JavascriptApi
    public void isCoinVersion(Object params, CompletionHandler handler) {
        IH5Bridge ih5Bridge = BridgeHelper.getH5Bridge();
        if (ih5Bridge != null) {
            handler.complete(getResp(ih5Bridge.isCoinVersion()));
        }
    }

    @JavascriptApi
    public void getCpcSDKVersion(Object params, CompletionHandler handler) {
        IH5Bridge ih5Bridge = BridgeHelper.getH5Bridge();
        if (ih5Bridge != null) {
            handler.complete(getResp(ih5Bridge.getCpcSDKVersion()));
        }
    }

    @JavascriptApi
    public void getLocation(Object params, CompletionHandler handler) {
        IH5Bridge ih5Bridge = BridgeHelper.getH5Bridge();
        if (ih5Bridge != null) {
            handler.complete(getResp(ih5Bridge.getLocation()));
        }
    }

    @JavascriptApi
    public void getClickTime(Object params, CompletionHandler handler) {
        IH5Bridge ih5Bridge = BridgeHelper.getH5Bridge();
        if (ih5Bridge != null) {
            handler.complete(getResp(ih5Bridge.getClickTime()));
        }
    }

    @JavascriptApi
    public void getAdsExt(Object params, CompletionHandler handler) {
        IH5Bridge ih5Bridge = BridgeHelper.getH5Bridge();
        if (ih5Bridge != null) {
            handler.complete(getResp(ih5Bridge.getAdsExt()));
        }
    }


    @JavascriptApi
    public void isPreloadHtml(Object params, CompletionHandler handler) {
        if (params != null) {
            IH5Bridge ih5Bridge = BridgeHelper.getH5Bridge();
            JSONObject jsonObject = (JSONObject) params;
            if (ih5Bridge != null) {
                handler.complete(getResp(ih5Bridge.isPreloadHtml(jsonObject.toString())));
            }
        }
    }

    @JavascriptApi
    public void preloadHtml(Object params, CompletionHandler handler) {
        if (params != null) {
            IH5Bridge ih5Bridge = BridgeHelper.getH5Bridge();
            JSONObject jsonObject = (JSONObject) params;
            if (ih5Bridge != null) {
                ih5Bridge.preloadHtml(jsonObject.toString());
                // Completes with an empty response once preloadHtml returns, carrying no result
                // from the bridge.
                handler.complete(getResp());
            }
        }
    }

    @JavascriptApi
    public void requestAdsObject(Object params, final CompletionHandler handler) {
        if (params != null) {
            IH5Bridge ih5Bridge = BridgeHelper.getH5Bridge();
            JSONObject jsonObject = (JSONObject) params;
            if (ih5Bridge != null) {
                // The handler is completed from onSyncResult with the bridge's string result,
                // whenever the bridge calls back; invokeAdsMethod below works the same way.
                ih5Bridge.requestAdsObject(jsonObject.toString(), new ICpcCommonInterface.Callback() {
                    @Override
                    public void onSyncResult(String result) {
                        handler.complete(getResp(result));
                    }
                });
            }
        }
    }

    @JavascriptApi
    public void invokeAdsMethod(Object params, final CompletionHandler handler) {
        if (params != null) {
            IH5Bridge ih5Bridge = BridgeHelper.getH5Bridge();
            JSONObject jsonObject = (JSONObject) params;
            if (ih5Bridge != null) {
                ih5Bridge.invokeAdsMethod(jsonObject.toString(), new ICpcCommonInterface.Callback() {
                    @Override
                    public void onSyncResult(String result) {
                        handler.complete(getResp(result));
                    }
                });
            }
        }
    }

    @JavascriptApi
    public void loadRewardVideoAd(Object params, final CompletionHandler handler) {
        if (params != null) {
            IH5Bridge ih5Bridge = BridgeHelper.getH5Bridge();
            JSONObject jsonObject = (JSONObject) params;
            if (ih5Bridge != null) {
                // This handler is never completed. The result reaches the page only by invoking
                // the JavaScript handler loadRewardVideoAdCb with a one-element argument array.
                ih5Bridge.loadRewardVideoAd(jsonObject.toString(), new ICpcCommonInterface.Callback() {
                    @Override
                    public void onSyncResult(String result) {
                        // The HybridContext and WebView are read when the callback fires. If
                        // either is gone, or the view does not implement IWebView, the result is
                        // dropped.
                        HybridContext mHybridContext = getHybridContext();
                        if (mHybridContext != null) {
                            View mWebView = mHybridContext.getWebView();
                            if (mWebView != null && mWebView instanceof IWebView) {
                                ((IWebView) mWebView).callHandler("loadRewardVideoAdCb", new String[]{result});
                            }
                        }
                    }
                });
            }
        }
    }
}
