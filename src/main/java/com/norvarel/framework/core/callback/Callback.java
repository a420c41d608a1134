/*
 * One-method callback for a single result of type T.
 */
package com.norvarel.framework.core.callback;

/**
 * Receives one result.
 */
public interface Callback<T> {
    void action(T t);
}
