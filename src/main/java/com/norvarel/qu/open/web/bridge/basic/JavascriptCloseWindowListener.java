package com.norvarel.qu.open.web.bridge.basic;

/**
 * Asked when the page calls closePage: returning true lets the screen close.
 */
public interface JavascriptCloseWindowListener {
    boolean onClose();
}
