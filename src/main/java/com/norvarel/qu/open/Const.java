package com.norvarel.qu.open;

/**
 * Extra keys of the web screens.
 */
public class Const {
    public static final String WEBVIEW_URL = "webview_url";
}
