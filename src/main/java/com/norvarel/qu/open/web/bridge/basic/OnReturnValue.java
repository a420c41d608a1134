package com.norvarel.qu.open.web.bridge.basic;

/**
 * The page's answer to a call made into it.
 */
public interface OnReturnValue<T> {
    void onValue(T retValue);
}
