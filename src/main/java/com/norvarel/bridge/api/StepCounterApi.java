/*
 * Forwards a step-count request to the H5 bridge and answers asynchronously. The reply is sent
 * from the bridge's callback, so when and on which thread the page hears back is up to the bridge.
 * With no bridge registered, no reply is sent.
 */
package com.norvarel.bridge.api;

import com.norvarel.bridge.BridgeHelper;
import com.norvarel.bridge.base.IH5Bridge;
import com.norvarel.bridge.base.apimodel.AbstractApiHandler;
import com.norvarel.bridge.base.apimodel.CompletionHandler;
import com.norvarel.bridge.base.apimodel.HybridContext;
import com.norvarel.bridge.base.apimodel.JavascriptApi;
import com.norvarel.bridge.base.model.ApiResponse;
import com.norvarel.framework.core.callback.Callback;

/**
 * 计步相关api
 */
public class StepCounterApi extends AbstractApiHandler {

    @JavascriptApi
    public void getStepCount(Object arg, CompletionHandler handler) {
        IH5Bridge ih5Bridge = BridgeHelper.getH5Bridge();
        HybridContext t = getHybridContext();

        if (ih5Bridge != null) {
            ih5Bridge.getStepCount(t, new Callback<ApiResponse.StepCounterData>() {
                @Override
                public void action(ApiResponse.StepCounterData data) {
                    // The callback value is passed to getResp unchanged, so the bridge alone
                    // decides what data the page receives.
                    handler.complete(getResp(data));
                }
            });
        }

    }


}
