/*
 * Lets page script write and read key-value pairs whose storage is owned by the H5 bridge.
 * Requests are parsed with JSONUtils into SetStorageItem or GetStorageItem. setStorage always
 * replies the same way, even when nothing was stored. getStorage replies with code 1 whenever the
 * bridge, the parsed request or a non-empty stored value is missing.
 */
package com.norvarel.bridge.api;

import android.text.TextUtils;

import com.norvarel.bridge.BridgeHelper;
import com.norvarel.bridge.base.IH5Bridge;
import com.norvarel.bridge.base.apimodel.AbstractApiHandler;
import com.norvarel.bridge.base.apimodel.CompletionHandler;
import com.norvarel.bridge.base.apimodel.HybridContext;
import com.norvarel.bridge.base.apimodel.JavascriptApi;
import com.norvarel.bridge.base.model.ApiRequest;
import com.norvarel.bridge.base.model.ApiResponse;
import com.norvarel.framework.core.utils.JSONUtils;

/**
 * 本地存储
 */
public class StorageApi extends AbstractApiHandler {

    @JavascriptApi
    public void setStorage(Object params, CompletionHandler handler) {
        IH5Bridge ih5Bridge = BridgeHelper.getH5Bridge();
        HybridContext t = getHybridContext();

        if (params != null) {
            ApiRequest.SetStorageItem dataItem = JSONUtils.fromJson(params.toString(), ApiRequest.SetStorageItem.class);
            // A null request, a request JSONUtils could not parse, or no bridge all skip the write
            // without any sign in the reply.
            if (ih5Bridge != null && dataItem != null) {
                ih5Bridge.setStorage(t, dataItem.key, dataItem.value);
            }
        }
        handler.complete(getResp());
    }

    @JavascriptApi
    public void getStorage(Object params, CompletionHandler handler) {
        IH5Bridge ih5Bridge = BridgeHelper.getH5Bridge();
        HybridContext t = getHybridContext();

        ApiResponse.StorageData data = null;
        if (params != null) {
            ApiRequest.GetStorageItem dataItem = JSONUtils.fromJson(params.toString(), ApiRequest.GetStorageItem.class);
            if (ih5Bridge != null && dataItem != null) {
                data = ih5Bridge.getStorage(t, dataItem.key);
            }
        }
        // An empty string counts as a miss, so a stored "" comes back with code 1. Whatever data
        // object the bridge returned is still attached to that reply.
        if (data == null || TextUtils.isEmpty(data.data)) {
            handler.complete(getResp(1, "获取失败", data));
        } else {
            handler.complete(getResp(data));

        }

    }

}
