/*
 * Called with the handler's result, which goes back to the page.
 */
package com.norvarel.bridge.base.apimodel;

/**
 * Sends a handler's answer back to the page's callback.
 */
public interface CompletionHandler {
    void complete(Object result);
}
