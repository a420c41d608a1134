/*
 * Lets the page toggle the screen's toolbar and set its tint and background colours.
 */
package com.norvarel.bridge.base.commoninterface;

/**
 * A web screen with a toolbar that the page can show, hide and colour.
 */
public interface IQRuntimeActivity {
    void showToolBar();

    void hideToolBar();

    void setToolBarColor(int tintColor, int bgColor);
}
