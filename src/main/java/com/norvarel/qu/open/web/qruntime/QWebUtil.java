package com.norvarel.qu.open.web.qruntime;

import com.norvarel.qu.open.QApp;

/**
 * The web switches the app set on QApp.
 */
public class QWebUtil {

    public static boolean isWebViewDebuggable() {
        return QApp.isWebDebuggable();
    }

    public static boolean isNewBridgeEnable() {
        return QApp.isEnableNewBridge();
    }
}
