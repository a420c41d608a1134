/*
 * Exposes one JavaScript API that asks the registered IH5LocaleBridge whether the new CPC bridge
 * is in use. The page gets back a JSON object holding an isNewCpcBridge boolean.
 */
package com.norvarel.qu.open;

import com.norvarel.bridge.BridgeHelper;
import com.norvarel.bridge.base.apimodel.AbstractApiHandler;
import com.norvarel.bridge.base.apimodel.CompletionHandler;
import com.norvarel.bridge.base.apimodel.JavascriptApi;

import org.json.JSONException;
import org.json.JSONObject;

public class QAppApi extends AbstractApiHandler {

    @JavascriptApi
    public void isNewCpcBridge(Object request, CompletionHandler completionHandler) {
        IH5LocaleBridge iH5LocaleBridge = (IH5LocaleBridge) BridgeHelper.getH5Bridge();
        // With no bridge registered, or if building the JSON fails, the handler is never completed
        // and the page gets no answer.
        if (iH5LocaleBridge != null) {
            boolean newCpcBridge = iH5LocaleBridge.isNewCpcBridge();
            JSONObject dataJson = new JSONObject();
            try {
                dataJson.put("isNewCpcBridge", newCpcBridge);
                completionHandler.complete(getResp(dataJson.toString()));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
