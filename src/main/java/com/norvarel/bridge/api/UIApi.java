/*
 * Maps page calls for web views, the navigation bar and native pages onto the H5 bridge, which
 * does the actual UI work. Requests are parsed with JSONUtils into request models and passed
 * through. openNativePage and openHostWebview answer from the bridge's callback and turn a nonzero
 * errorInfo code into the reply's error code. The other methods answer synchronously after the
 * bridge call.
 */
package com.norvarel.bridge.api;

import android.graphics.Color;
import android.util.Log;

import com.norvarel.bridge.BridgeHelper;
import com.norvarel.bridge.base.IH5Bridge;
import com.norvarel.bridge.base.apimodel.AbstractApiHandler;
import com.norvarel.bridge.base.apimodel.CompletionHandler;
import com.norvarel.bridge.base.apimodel.HybridContext;
import com.norvarel.bridge.base.apimodel.JavascriptApi;
import com.norvarel.bridge.base.model.ApiRequest;
import com.norvarel.bridge.base.model.ApiResponse;
import com.norvarel.framework.core.callback.Callback;
import com.norvarel.framework.core.utils.JSONUtils;

/**
 * ui类Api
 */
public class UIApi extends AbstractApiHandler {

    @JavascriptApi
    public void openWebView(Object params, CompletionHandler handler) {
        IH5Bridge bridge = BridgeHelper.getH5Bridge();
        HybridContext context = getHybridContext();
        if (bridge != null) {
            // A null request passes null options to the bridge. The log line records either the
            // options or, when they are null, a notice instead.
            ApiRequest.WebViewOptions webViewOptions = params == null ? null : JSONUtils.fromJson(params.toString(), ApiRequest.WebViewOptions.class);
            Log.d("WebViewOptions", webViewOptions == null ? "options参数为空" : webViewOptions.toString());
            bridge.openWebView(context, webViewOptions);
        }
        // openWebView and closeWebView reply even with no bridge registered. The navigation bar
        // show and hide methods below reply only when a bridge exists.
        handler.complete(getResp());
    }

    @JavascriptApi
    public void closeWebView(Object params, CompletionHandler handler) {
        IH5Bridge bridge = BridgeHelper.getH5Bridge();
        HybridContext context = getHybridContext();
        if (bridge != null) {
            bridge.closeWebView(context);
        }
        handler.complete(getResp());
    }

    @JavascriptApi
    public void showNavigationBar(Object object, CompletionHandler handler) {
        IH5Bridge bridge = BridgeHelper.getH5Bridge();
        HybridContext context = getHybridContext();
        if (bridge != null) {
            bridge.showNavigationBar(context);
            handler.complete(getResp());
        }
    }

    @JavascriptApi
    public void hideNavigationBar(Object object, CompletionHandler handler) {
        IH5Bridge bridge = BridgeHelper.getH5Bridge();
        HybridContext context = getHybridContext();
        if (bridge != null) {
            bridge.hideNavigationBar(context);
            handler.complete(getResp());
        }
    }

    /**
     * Colors are strings for Color.parseColor, such as "#RRGGBB", "#AARRGGBB" or a named color. A
     * missing or unparseable color answers code 1. Foreground comes first, background second.
     */
    @JavascriptApi
    public void setNavigationBarColor(Object params, CompletionHandler handler) {
        IH5Bridge bridge = BridgeHelper.getH5Bridge();
        HybridContext context = getHybridContext();
        if (params != null) {
            ApiRequest.NavigationBarColor colorInfo = JSONUtils.fromJson(params.toString(), ApiRequest.NavigationBarColor.class);

            if (bridge != null) {
                try {
                    // Both strings are parsed before the bridge is called, so one bad colour
                    // leaves the bar untouched. A request JSONUtils cannot parse leaves colorInfo
                    // null, and the resulting NullPointerException ends in the same code 1 reply.
                    bridge.setNavigationBarColor(context, Color.parseColor(colorInfo.foreColor), Color.parseColor(colorInfo.backgroundColor));
                } catch (IllegalArgumentException | NullPointerException e) {
                    // The return skips the success reply below, so the page receives exactly one
                    // completion.
                    handler.complete(getResp(1, "color is error", null));
                    return;
                }
            }
        }
        // This line is also reached with a null request or no bridge, and both cases are answered
        // as success.
        handler.complete(getResp());
    }

    @JavascriptApi
    public void openNativePage(Object params, CompletionHandler handler) {
        IH5Bridge bridge = BridgeHelper.getH5Bridge();
        HybridContext context = getHybridContext();
        // Only the bridge's callback completes the handler, so a null request or a missing bridge
        // sends no reply.
        if (params != null) {
            ApiRequest.OpenNativePageItem dataItem = JSONUtils.fromJson(params.toString(), ApiRequest.OpenNativePageItem.class);


            if (bridge != null) {
                bridge.openNativePage(context, dataItem, new Callback<ApiResponse.OpenNativePageInfo>() {
                    @Override
                    public void action(ApiResponse.OpenNativePageInfo data) {
                        // A nonzero code becomes the reply's code and message, and errorInfo is
                        // cleared first so the payload does not repeat it. No errorInfo, or a code
                        // of 0, counts as success: errorCode 0 with a message still returns
                        // getResp(data) with errorInfo left in place.
                        if (data.errorInfo != null && data.errorInfo.errorCode != 0) {
                            int errorCode = data.errorInfo.errorCode;
                            String errorMsg = data.errorInfo.errorMsg;
                            data.errorInfo = null;
                            handler.complete(getResp(errorCode, errorMsg, data));

                        } else {
                            handler.complete(getResp(data));
                        }
                    }
                });
            }

        }

    }

    @JavascriptApi
    public void openHostWebview(Object params, CompletionHandler handler) {
        IH5Bridge bridge = BridgeHelper.getH5Bridge();
        HybridContext context = getHybridContext();
        if (params != null) {
            ApiRequest.OpenHostWebViewItem dataItem = JSONUtils.fromJson(params.toString(), ApiRequest.OpenHostWebViewItem.class);


            if (bridge != null) {
                // Error handling matches openNativePage. The request is parsed as
                // OpenHostWebViewItem instead, while the callback still delivers
                // OpenNativePageInfo.
                bridge.openHostWebview(context, dataItem, new Callback<ApiResponse.OpenNativePageInfo>() {
                    @Override
                    public void action(ApiResponse.OpenNativePageInfo data) {
                        if (data.errorInfo != null && data.errorInfo.errorCode != 0) {
                            int errorCode = data.errorInfo.errorCode;
                            String errorMsg = data.errorInfo.errorMsg;
                            data.errorInfo = null;
                            handler.complete(getResp(errorCode, errorMsg, data));

                        } else {
                            handler.complete(getResp(data));
                        }
                    }
                });
            }

        }

    }


}
