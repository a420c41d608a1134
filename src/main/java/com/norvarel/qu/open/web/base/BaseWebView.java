/*
 * Thin subclass of DWebView that adds only the two standard constructors, one for code and one for
 * XML inflation.
 */
package com.norvarel.qu.open.web.base;

import android.content.Context;
import android.util.AttributeSet;

import com.norvarel.qu.open.web.bridge.basic.DWebView;

/**
 * The web screen's web view: the system's web view with the JavaScript bridge.
 */
public class BaseWebView extends DWebView {

    public BaseWebView(Context context) {
        super(context);
    }

    public BaseWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
