/*
 * Writes a log entry supplied by the page through the shared IH5Bridge, tagged with the page's
 * HybridContext.
 */
package com.norvarel.bridge.api;

import com.norvarel.bridge.BridgeHelper;
import com.norvarel.bridge.base.IH5Bridge;
import com.norvarel.bridge.base.apimodel.AbstractApiHandler;
import com.norvarel.bridge.base.apimodel.CompletionHandler;
import com.norvarel.bridge.base.apimodel.HybridContext;
import com.norvarel.bridge.base.apimodel.JavascriptApi;

public class CuLogApi extends AbstractApiHandler {
    @JavascriptApi
    public void writeCulog(Object params, CompletionHandler handler) {

        IH5Bridge h5Bridge = BridgeHelper.getH5Bridge();
        if (h5Bridge != null) {
            HybridContext mHybridContext = getHybridContext();
            if (params != null) {
                h5Bridge.writeCulog(mHybridContext, params.toString());
            }
            // Completes whenever a bridge exists, even if params were null and nothing was
            // written; without a bridge no reply is sent.
            handler.complete(getResp());
        }
    }
}
