/*
 * Exposes handler objects to the page under a namespace and calls named page functions with
 * arguments.
 */
package com.norvarel.bridge.base.commoninterface;

/**
 * A bridge web view: it takes handler objects and calls into the page.
 */
public interface IWebView {
    void addJavascriptObject(Object object, String namespace);

    void callHandler(String method, Object[] args);
}
