/*
 * Subclasses DX5WebView only to supply a context constructor and adds no behaviour of its own.
 */
package com.norvarel.game.words.ui;

import android.content.Context;

import com.norvarel.qu.open.web.bridge.basic.DX5WebView;

/**
 * The game screen's web view: X5's web view with the JavaScript bridge.
 */
public class GameWebView extends DX5WebView {

    public GameWebView(Context context) {
        super(context);
    }
}
