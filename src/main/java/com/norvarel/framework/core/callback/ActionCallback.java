package com.norvarel.framework.core.callback;

/**
 * A Callback that a screen implements to receive work from the bridge.
 */
public interface ActionCallback<T> extends Callback<T> {
}
