package com.norvarel.qu.open.web.bridge.basic;

import android.view.ViewGroup;

/**
 * What the bridge needs of its web view: running script, answering the page's callbacks, and
 * showing debug errors.
 */
public interface OnWebViewBridgeCallBack {
    void onAlertMsg(String msg);

    /**
     * Calls the page's callback with the result; complete removes the callback afterwards.
     */
    void onComplete(String callback, Object result, boolean complete);

    void evaluateJavascript(String script);

    ViewGroup getWebHolder();

    /**
     * true lets the page's alert, confirm and prompt dialogs show without blocking it.
     */
    void disableJavascriptDialogBlock(boolean disable);
}
