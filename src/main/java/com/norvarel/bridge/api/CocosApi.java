/*
 * Lets web pages create, show and hide a game board through the shared IH5Bridge, each call
 * answering with the bridge's boolean result. No response is sent when no bridge is registered.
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

public class CocosApi extends AbstractApiHandler {
    @JavascriptApi
    public void createGameBoard(Object params, CompletionHandler handler) {
        IH5Bridge ih5Bridge = BridgeHelper.getH5Bridge();
        HybridContext mHybridContext = getHybridContext();
        if (ih5Bridge != null) {
            // Null params or a null parse result leave gameBoardItem null. The && then
            // short-circuits, so createGameBoard is not called and the page gets false.
            ApiRequest.GameBoardItem gameBoardItem = params == null ? null : JSONUtils.fromJson(params.toString(), ApiRequest.GameBoardItem.class);
            handler.complete(getResp(gameBoardItem != null && ih5Bridge.createGameBoard(mHybridContext, gameBoardItem.url)));

        }
    }

    @JavascriptApi
    public void showGameBoard(Object params, CompletionHandler handler) {
        IH5Bridge ih5Bridge = BridgeHelper.getH5Bridge();
        HybridContext mHybridContext = getHybridContext();
        if (ih5Bridge != null) {
            handler.complete(getResp(ih5Bridge.showGameBoard(mHybridContext)));
        }
    }

    @JavascriptApi
    public void hideGameBoard(Object params, CompletionHandler callbackContext) {
        IH5Bridge ih5Bridge = BridgeHelper.getH5Bridge();
        HybridContext mHybridContext = getHybridContext();
        if (ih5Bridge != null) {
            // Answers with the bridge's boolean; the handler arrives under the name
            // callbackContext but is used like the others.
            callbackContext.complete(getResp(ih5Bridge.hideGameBoard(mHybridContext)));

        }
    }

}
