/*
 * Callbacks for one image load: progress counts while loading, then the result, matched by the
 * caller's tag.
 */
package com.norvarel.qu.open.single.image;

import android.graphics.Bitmap;

/**
 * An image load's progress and its result (a null bitmap when it failed), on the main thread.
 */
public interface ImageLoadListener {
    void loaded(Object tag, Bitmap bitmap, String url);

    void progress(int loaded, int total);
}
