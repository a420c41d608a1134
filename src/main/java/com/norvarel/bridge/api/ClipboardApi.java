/*
 * Lets web pages write and read the device clipboard through the shared IH5Bridge, passing the
 * page's HybridContext to each call.
 */
package com.norvarel.bridge.api;

import com.norvarel.bridge.BridgeHelper;
import com.norvarel.bridge.base.IH5Bridge;
import com.norvarel.bridge.base.apimodel.AbstractApiHandler;
import com.norvarel.bridge.base.apimodel.CompletionHandler;
import com.norvarel.bridge.base.apimodel.HybridContext;
import com.norvarel.bridge.base.apimodel.JavascriptApi;
import com.norvarel.bridge.base.model.ApiRequest;
import com.norvarel.framework.core.utils.JSONUtils;

public class ClipboardApi extends AbstractApiHandler {
    @JavascriptApi
    public void setClipboardData(Object params, CompletionHandler handler) {
        IH5Bridge h5Bridge = BridgeHelper.getH5Bridge();
        HybridContext mHybridContext = getHybridContext();
        if (h5Bridge != null) {
            if (params != null) {
                // params is turned into JSON text, so either a JSONObject or a JSON string can
                // supply the content field.
                ApiRequest.SetClipboardDataItem setClipboardDataItem = JSONUtils.fromJson(String.valueOf(params), ApiRequest.SetClipboardDataItem.class);
                // Fall back to the raw parameter as content when it is not a clipboard item
                if (setClipboardDataItem != null) {
                    h5Bridge.setClipboardData(mHybridContext, setClipboardDataItem.content);
                } else {
                    h5Bridge.setClipboardData(mHybridContext, String.valueOf(params));
                }
            }
        }
        // Completion is unconditional: the page gets an empty response even when no bridge exists
        // or params are null and nothing was written.
        handler.complete(getResp());
    }

    @JavascriptApi
    public void getClipboardData(Object params, CompletionHandler handler) {
        IH5Bridge h5Bridge = BridgeHelper.getH5Bridge();
        HybridContext mHybridContext = getHybridContext();
        // With no bridge, getResp receives null instead of clipboard text, so the call still
        // completes.
        handler.complete(getResp(h5Bridge != null ? h5Bridge.getClipboardData(mHybridContext) : null));
    }
}
