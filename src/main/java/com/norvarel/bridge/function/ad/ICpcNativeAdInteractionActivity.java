/*
 * Supplies the root view group that native ads are attached to.
 */
package com.norvarel.bridge.function.ad;

import android.view.ViewGroup;

/**
 * A screen native ads can be shown in: the view group they go into.
 */
public interface ICpcNativeAdInteractionActivity {
    ViewGroup getRootView();
}
