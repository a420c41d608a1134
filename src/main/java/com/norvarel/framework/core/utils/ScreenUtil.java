/*
 * Converts dp values to pixels and captures a View as a bitmap. The first dpToPx prefers the
 * global customDensity when it is positive, otherwise it uses the context's density, and falls
 * back to 3.0 when the context is null. The other two conversions read density from the app or the
 * given context directly. PrintScreenThread renders a view through its drawing cache and passes
 * the bitmap to a ScreenCallBack.
 */
package com.norvarel.framework.core.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;

import com.norvarel.framework.core.common.App;

/**
 *
 * 屏幕工具类
 *
 */
public class ScreenUtil {

    /**
     * 自定义屏幕密度，大于0时优先使用
     */
    public static float customDensity = 0;

    /**
     * dp转px
     * @param dp
     * @param context
     * @return
     */
    public static int dpToPx(Context context, float dp) {

        float density = 3.0f;
        if (customDensity <= 0 && context != null) {
            density = context.getResources().getDisplayMetrics().density;
        } else if (customDensity > 0) {
            density = customDensity;
        }
        // Adding 0.5 before truncating rounds to the nearest pixel for positive dp; density 2.75
        // and 10 dp give 27.5 + 0.5, which becomes 28.
        return (int) (density * dp + 0.5f);
    }

    /**
     * dp转px
     * @param dp
     * @return
     */
    public static int dpToPx(float dp) {
        // Ignores customDensity and needs App.get() to return a usable context.
        return (int) (App.get().getResources().getDisplayMetrics().density * dp + 0.5f);
    }

    /**
     * dp转px
     * @param dp
     * @return
     */
    public static int dpToPxWithDpi(Context ctx, float dp) {
        // densityDpi / 160 is the scale factor, so 480 dpi gives 3.0 and 10 dp becomes 30 px; a
        // null ctx falls back to the system resources.
        return (int) (getResources(ctx).getDisplayMetrics().densityDpi / 160.0f * dp + 0.5f);
    }

    /**
     * 获取 Context 的Resources，context 为空时取系统 Resources
     * @param ctx
     * @return
     */
    public static Resources getResources(Context ctx) {
        return ctx==null? Resources.getSystem() : ctx.getResources();
    }

    /**
     * 截屏
     */
    public static class PrintScreenThread implements Runnable {

        private ScreenCallBack callable;
        private View rootView;

        public PrintScreenThread(View view, ScreenCallBack callBack) {
            rootView = view;
            callable = callBack;
        }

        @Override
        public void run() {
            // Switches a hardware-accelerated view to a software layer before the drawing cache is
            // built; the layer type is not restored afterwards.
            if (rootView.isHardwareAccelerated()) {
                rootView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
            rootView.setDrawingCacheEnabled(true);
            rootView.setDrawingCacheBackgroundColor(Color.WHITE);
            rootView.buildDrawingCache();
            Bitmap bitmap = rootView.getDrawingCache();
            // The bitmap belongs to the view's drawing cache, which is switched off right after
            // the callback returns, so the callback must use the bitmap or copy it before then.
            callable.onScreenBitmapGet(bitmap);
            rootView.setDrawingCacheEnabled(false);
        }
    }

    public interface ScreenCallBack {
        void onScreenBitmapGet(Bitmap bitmap);
    }
}
